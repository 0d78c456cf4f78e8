/*
 * Shows a dialog asking the user to continue with moving the old version's data, and reports the
 * answer from the continue button through onResult.
 */
package app.callbacks

import app.gc.MessageDialog
import app.ui.listeners.DialogConfirmAction
import com.galrafen.klondike.app.ui.activities.SplashActivity

fun dataMigrationDialogJob(activity: SplashActivity, onResult: (Boolean) -> Unit) {
    MessageDialog(activity).run {
        setTitleText("データの移行")
        setMessage(
            """
                    最新バージョンをダウンロードしていただき、
                    誠にありがとうございます！
                    今から旧バージョンのデータを移行します。
                """.trimIndent()
        )
        setPositiveButtonText("続ける")
        setPositiveClickListener(DialogConfirmAction(this, onResult))
        // The dialog cannot be cancelled, so it stays open until the button is pressed.
        setCancelable(false)
        show()
    }
}
