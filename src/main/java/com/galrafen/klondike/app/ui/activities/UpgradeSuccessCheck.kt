/*
 * Shows a dialog saying the data transfer is complete, at most under the conditions below, and
 * otherwise runs TransferDialogCheck straight away. The conditions are checked in order: the two
 * listed package names skip it, then a false or missing UpgradeSuccess flag skips it, then a shown
 * count above zero skips it. When the dialog is shown, the transfer check is handed to its dismiss
 * listener.
 */
package com.galrafen.klondike.app.ui.activities

import android.util.Log
import app.callbacks.ApplyDismissListener
import app.gc.MessageDialog
import app.ui.listeners.DialogCloseAction
import app.ui.listeners.DialogShowListener
import app.network.FenneTiaPrefs

internal class UpgradeSuccessCheck(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val checkTransferDialog = TransferDialogCheck(activity)
        val fenneTiaPrefs = FenneTiaPrefs(activity)
        when {
            activity.packageName == "com.free.klondike.classic.solitaire.easy.card.game" || activity.packageName == "free.solitaire.card.game.jp" -> {
                Log.d(
                    activity.logTag,
                    "Not show upgrade success because this is V2 or V3 app. packageName(${activity.packageName})"
                )
                checkTransferDialog()
            }
            // Reads UpgradeSuccess from the FenneTia_UserInformation store, defaulting to false,
            // so a missing flag skips the dialog.
            !fenneTiaPrefs.getBoolean("FenneTia_UserInformation", "UpgradeSuccess", false) -> {
                Log.d(
                    activity.logTag,
                    "Not show upgrade success because upgradeSuccess is ${
                        fenneTiaPrefs.getBoolean(
                            "FenneTia_UserInformation",
                            "UpgradeSuccess",
                            false
                        )
                    }"
                )
                checkTransferDialog()
            }
            // Only a count of exactly 0 gets past this branch; a count of 1 or more skips the
            // dialog.
            fenneTiaPrefs.upgradeSuccessCount > 0 -> {
                Log.d(
                    activity.logTag,
                    "Not show upgrade success because showUpgradeSuccessTimes(${fenneTiaPrefs.upgradeSuccessCount}) > 0"
                )
                checkTransferDialog()
            }
            else -> {
                // Not cancelable, so it closes through the positive button's DialogCloseAction;
                // the show listener receives the prefs object, and the dismiss listener receives
                // the transfer check.
                MessageDialog(activity).apply {
                    this.setTitleText("データの移行が完了しました")
                    this.setPositiveButtonText("了解")
                    this.setPositiveClickListener(DialogCloseAction(this))
                    this.setCancelable(false)
                    this.setOnShowListener(DialogShowListener(fenneTiaPrefs))
                    this.setOnDismissListener(ApplyDismissListener(this, checkTransferDialog))
                }.show()
            }
        }
    }
}
