/*
 * Decides whether to recommend transferring to the target app through a dialog, and chains into
 * UpgradeSuccessCheck, which in turn leads to TransferDialogCheck. With no target package, or a
 * gems multiplier other than 1f, it runs that check at once. Otherwise it builds a
 * non-outside-cancelable MessageDialog with a close button and a store-link button, and gives the
 * check to the dialog's dismiss listener instead.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.Context
import android.util.Log
import androidx.core.text.HtmlCompat
import app.callbacks.DismissCallbackListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import databinding.TransferInformBinding
import app.gc.MessageDialog
import app.ui.listeners.DispatchClickListener
import app.ui.listeners.OpenAppInStoreReferrerClick

internal class TransferInformCheck(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val checkUpgradeSuccess = UpgradeSuccessCheck(activity)
        val targetPackageName = activity.transferHelper.targetPackageName
        if (targetPackageName == null) {
            checkUpgradeSuccess()
        } else {
            val gemsMultiplier = activity.transferHelper.gemsMultiplier
            // Exact float comparison, so any value other than exactly 1f, for example 1.5f, skips
            // the dialog.
            if (gemsMultiplier != 1f) {
                Log.d(
                    activity.logTag,
                    "Not inform transfer to V4 or V5 because the gemsMultiplier($gemsMultiplier) != 1f"
                )
                checkUpgradeSuccess()
            } else {
                //移行をオススメするダイアログを表示する
                val appName = activity.getString(R.string.app_name)
                val upgradeLink = activity.gcHelper.getUpgradeLink()
                val dialog = MessageDialog(activity)
                val informTransferView = TransferInformBinding.inflate(dialog.layoutInflater, null, false)
                val defaultText = activity.getString(
                    R.string.content_dialog_inform_transfer_to_v4_v5,
                    appName,
                    appName,
                    appName
                )
                // A string stored under this key in FenneTia_RemoteStrings overrides the bundled
                // text; the bundled text, formatted with the app name for all three placeholders,
                // is used only when the key is absent.
                val remoteText = activity.getSharedPreferences("FenneTia_RemoteStrings", Context.MODE_PRIVATE)
                    .getString("inform_transfer_to_v4_v5", defaultText)
                // Parsed as HTML in compact mode, so markup from either source is rendered; the
                // safe call covers getString's nullable return.
                informTransferView.messageText.text =
                    remoteText?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
                // The store button gets the target package and the upgrade link from gcHelper.
                informTransferView.closeButton.setOnClickListener(DispatchClickListener(dialog))
                informTransferView.uiTransferButton.setOnClickListener(
                    OpenAppInStoreReferrerClick(
                        activity,
                        targetPackageName,
                        upgradeLink
                    )
                )
                // Touches outside the dialog don't close it.
                dialog.setCanceledOnTouchOutside(false)
                dialog.rootView = informTransferView.root
                dialog.setOnDismissListener(DismissCallbackListener(checkUpgradeSuccess))
                dialog.show()
            }
        }
    }
}
