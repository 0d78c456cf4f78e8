// Stand-in for com.onesignal.OSNotificationOpenedResult (OneSignal SDK 4.x, not served).
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
