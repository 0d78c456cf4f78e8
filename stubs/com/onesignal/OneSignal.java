// Stand-in for com.onesignal.OneSignal (OneSignal SDK 4.x, not served): the set-up calls the app makes
// and the handler types it implements. No push service exists here: a run delivers a push through
// notificationReceived, the path the SDK takes for a received notification.
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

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
        // Only stored here. With the app id, the SDK starts its set-up and push subscription.
        appId = newAppId;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenNotificationsAreDisabled = set;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        // Kept but never called here, because no path opens a notification. The SDK calls it when
        // the user opens one.
        notificationOpenedHandler = handler;
    }

    /**
     * A push arrived: like the SDK, runs the NotificationServiceExtension the manifest names in its
     * meta-data "com.onesignal.NotificationServiceExtension" with the push's additional data.
     */
    public static void notificationReceived(JSONObject additionalData) throws Exception {
        String name = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("com.onesignal.NotificationServiceExtension");
        OSRemoteNotificationReceivedHandler extension =
                (OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
        extension.remoteNotificationReceived(appContext,
                new OSNotificationReceivedEvent(new OSNotification(additionalData)));
    }
}
