// Stand-in for com.onesignal.OSNotificationReceivedEvent (OneSignal SDK 4.x, not served): a received
// push handed to the notification service extension, which completes it with the notification to show.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;
    private OSNotification completed;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /**
     * Only stores it, where the SDK would display it.
     */
    public void complete(OSNotification notification) {
        completed = notification;
    }
}
