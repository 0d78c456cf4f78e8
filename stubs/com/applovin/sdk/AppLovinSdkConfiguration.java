// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (AppLovin SDK, not served): handed to the init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
