/*
 * Counts down on the cancel button of an image dialog, ticking every 100 ms. When time runs out,
 * it turns the whole cancel area into a close control, and if the config asks for it, it triggers
 * the dialog's redirect straight away.
 */
package app.iaa

import android.content.Context
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.widget.FrameLayout
import android.widget.TextView
import commonlib.PreferencesSaverBase
import app.ui.listeners.DispatchClickListener

internal class IaaCountdownTimer(
    private val countdownText: TextView,
    private val clickArea: FrameLayout,
    private val iaa: ImageIaa,
    private val context: Context,
    private val clickAction: PreferencesSaverBase.IaaClickAction?,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 100) {

    /**
     * Shows X and gives the cancel area a dispatch listener. With autoRedirect set, it calls
     * onButtonPressed at once, which logs the press, opens the market URL and dismisses the
     * dialog.
     */
    override fun onFinish() {
        countdownText.text = "X"
        clickArea.setOnClickListener(DispatchClickListener(iaa))
        if (iaa.config.autoRedirect) {
            iaa.onButtonPressed(context, clickAction)
        }
    }

    /**
     * For example, 2300 ms left gives (2300 + 999) / 1000 = 3, so 3 stays shown until the
     * remaining time drops to 2000 ms.
     */
    override fun onTick(millisUntilFinished: Long) {
        // Remaining whole seconds, rounded up
        countdownText.text = ((millisUntilFinished + DateUtils.SECOND_IN_MILLIS - 1) / DateUtils.SECOND_IN_MILLIS).toString()
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
