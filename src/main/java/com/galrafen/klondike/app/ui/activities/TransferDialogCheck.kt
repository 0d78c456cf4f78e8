/*
 * Wires the transfer dialog and its transfer button to their click handlers, then sets the
 * dialog's visibility. The dialog is hidden for the two listed package names, or when the transfer
 * helper has no target package, and shown otherwise. The listeners are attached before the check,
 * so they are in place even when the dialog ends up hidden.
 */
package com.galrafen.klondike.app.ui.activities

import android.util.Log
import android.view.View
import app.callbacks.SlideToggleClickListener
import app.callbacks.TargetAppClickHandler

internal class TransferDialogCheck(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.binding.uiTransferDialog.setOnClickListener(
            SlideToggleClickListener(activity, activity.binding.uiTransferDialog)
        )
        activity.binding.uiTransferButton.setOnClickListener(
            TargetAppClickHandler(activity)
        )
        // Branches are tested in order, so the package-name case wins and those builds hide the
        // dialog even when a target package exists.
        when {
            activity.packageName == "free.solitaire.card.games.jp" || activity.packageName == "free.solitaire.card.games.lite.jp" -> {
                Log.d(
                    activity.logTag,
                    "Not show TransferDialog because this is V4 or V5 app"
                )
                activity.binding.uiTransferDialog.visibility = View.GONE
            }
            activity.transferHelper.targetPackageName == null -> {
                Log.d(
                    activity.logTag,
                    "Not show TransferDialog because targetPackageName is null"
                )
                activity.binding.uiTransferDialog.visibility = View.GONE
            }
            else -> {
                activity.binding.uiTransferDialog.visibility = View.VISIBLE
            }
        }
    }
}
