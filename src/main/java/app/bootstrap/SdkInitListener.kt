/*
 * Waits to build the AdHelper until AppLovin reports that its start-up is done, then passes it on
 * to the callback given at construction.
 */
package app.bootstrap

import android.app.Activity
import app.ads.AdHelper
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

/**
 * AppLovin init listener: once the SDK has started, builds the app's [AdHelper] for [activity]
 * and hands it to [onInitialized].
 */
class SdkInitListener(
    private val onInitialized: (AdHelper) -> Unit,
    private val activity: Activity
) : AppLovinSdk.SdkInitializationListener {
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        onInitialized(AdHelper(activity))
    }
}
