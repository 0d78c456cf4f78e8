/*
 * Picasso callback that shows the dialog and logs showIAA only after the image loads. It either
 * starts the countdown or makes the cancel area closable at once. A failed load shows nothing,
 * since onError keeps the empty default.
 */
package app.iaa

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import app.ui.listeners.ClickActionListener
import com.squareup.picasso.Callback

internal class ImageIaaLoadCallback(
    private val context: Context,
    private val iaa: ImageIaa,
    private val options: IaaDialogBase.ShowOptions,
    private val cancelButtonLayout: FrameLayout
) : Callback.EmptyCallback() {

    override fun onSuccess() {
        val activity = context as Activity
        // A dialog cannot be shown for an activity that is finishing or destroyed, so this returns
        // early.
        if (activity.isFinishing || activity.isDestroyed) return

        try {
            // -1 means the dialog can be closed at once, without a countdown
            if (iaa.config.minDisplayDuration != -1) {
                ImageIaa.startCountdown(iaa, context, options.listener)
            } else {
                cancelButtonLayout.setOnClickListener(ClickActionListener(iaa))
            }
            iaa.dialog?.show()
            ImageIaaActionLogger.logAction(context, "showIAA", iaa.config.actionLogParameters)
        } catch (e: Exception) {
            iaa.countdownTimer?.cancel()
            iaa.countdownTimer = null
            e.printStackTrace()
        }
    }
}
