/*
 * Handles incoming OneSignal notifications. When the extra data has type "helpers_letter", it
 * stores the letter URL and word in the "HelpersLetter" preferences and clears the shown flag.
 * Keys that are absent from the payload are removed instead of being kept. The received
 * notification is then passed back through complete whether or not it was a letter.
 */
package com.galrafen.klondike.app.onesignal

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

class NotificationServiceExtension : OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(context: Context, notificationReceivedEvent: OSNotificationReceivedEvent) {
        Log.d("NotificationService", "remoteNotificationReceived: ${notificationReceivedEvent}$")
        val data = notificationReceivedEvent.notification

        try {
            val dataOrig = data.additionalData

            if (dataOrig.has("type")) {
                if (dataOrig.getString("type") == "helpers_letter") {
                    // optString with a null fallback returns null when the key is missing, and
                    // that null selects the remove branch below.
                    val url = dataOrig.optString("helpers_letter_url", null)
                    context.getSharedPreferences("HelpersLetter", Context.MODE_PRIVATE)
                        .edit {
                            if (url == null) {
                                remove("HelpersLetterUrl")
                            } else {
                                putString("HelpersLetterUrl", url)
                            }
                        }
                    val word = dataOrig.optString("helpers_letter_word", null)
                    context.getSharedPreferences("HelpersLetter", Context.MODE_PRIVATE).edit {
                        if (word == null) {
                            remove("HelpersLetterWord")
                        } else {
                            putString("HelpersLetterWord", word)
                        }
                    }
                    context.getSharedPreferences("HelpersLetter", Context.MODE_PRIVATE).edit {
                        // Resets the shown flag on every letter notification, even when the URL
                        // and word are unchanged.
                        putBoolean("HelpersLetterHasShown", false)
                    }
                }
            }
        } catch (e: NullPointerException) {
            // notification without additional data
        }

        // Runs in every case, since the event must be completed with the notification to finish
        // handling it.
        notificationReceivedEvent.complete(data)
    }
}
