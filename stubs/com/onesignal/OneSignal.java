// Stand-in for com.onesignal.OneSignal (OneSignal SDK 4.x, not served): the set-up calls the app makes
// and the handler types it implements. No push service exists here, so no notification ever arrives.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static Context appContext;
    private static String appId;
    private static boolean unsubscribeWhenNotificationsAreDisabled;
    private static OSNotificationOpenedHandler notificationOpenedHandler;

    /** Told when the user opens a notification. */
    public interface OSNotificationOpenedHandler {
        // The SDK's own default (open the app) stands when a handler adds nothing.
        default void notificationOpened(OSNotificationOpenedResult result) {
        }
    }

    /** The app's NotificationServiceExtension (named in the manifest meta-data) implements this. */
    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenNotificationsAreDisabled = set;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }
}
