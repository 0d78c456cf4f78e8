package app.challenge

import android.os.Bundle
import android.widget.Toast
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.entry.EntryFragment
import ic.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refills HP and reports the result. UI work always switches to Dispatchers.Main, because the
 * caller's dispatcher may be a background one.
 */
suspend fun refillHp(
    fragment: EntryFragment,
) {
    val result: GameCenterHelper.Error = fragment.gcHelper.refillHP()
    when (result) {
        // The success event is logged on the caller's dispatcher, before the switch to the main
        // thread.
        GameCenterHelper.Error.NONE -> {
            fragment.mainActivity.also { activity ->
                activity.firebaseAnalytics.logEvent("challenge_refill_success", Bundle())
            }
            withContext(Dispatchers.Main) {
                fragment.updateRefillViewDefault()
            }
        }

        GameCenterHelper.Error.TOKEN_NOT_ENOUGH -> {
            withContext(Dispatchers.Main) {
                // Toasts are skipped once the fragment is detached, since the refill can finish
                // after it leaves the screen.
                if (fragment.isAdded) {
                    fragment.context?.also { context ->
                        ToastUtils.makeToast(
                            context,
                            context.getString(R.string.gems_not_enough),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }

        GameCenterHelper.Error.HTTP_ERROR -> {
            withContext(Dispatchers.Main) {
                if (fragment.isAdded) {
                    fragment.context?.also { context ->
                        ToastUtils.makeToast(
                            context,
                            context.getString(R.string.check_connection),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }
    }
}
