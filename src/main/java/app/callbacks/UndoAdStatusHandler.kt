/*
 * Finishes an ad-gated undo. A rewarded ad performs the undo and stores the outcome in undoResult.
 * An ad that was never shown only tells the user no ad was available.
 */
package app.callbacks

import android.widget.Toast
import app.ads.AdHelper
import toast.ToastUtils
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.GameActivity

class UndoAdStatusHandler(private val activity: GameActivity) : (AdHelper.AdStatus) -> Unit {
    override fun invoke(adStatus: AdHelper.AdStatus) {
        if (adStatus.rewarded) {
            // 1 means the undo succeeded and a toast confirms it. 2 means undoMove returned false.
            activity.undoResult =
                if (activity.gameArea.undoMove()) {
                    ToastUtils.makeText(activity, activity.getString(R.string.message_undo_after_ad), Toast.LENGTH_SHORT)
                        .show()
                    1
                } else 2

            activity.setLoading()
            activity.setBoardEnabled(true)
        } else if (!adStatus.displayed) {
            ToastUtils.makeText(activity, activity.getString(R.string.message_ad_not_available), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
