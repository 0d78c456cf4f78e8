/*
 * Asks the fragment's gcHelper to refill HP and handles each result. Success logs an analytics
 * event and refreshes the refill view. Too few gems or a lost connection shows a short toast. The
 * analytics call runs in the caller's context, and only the UI work switches to Dispatchers.Main.
 */
package app.challenge

import android.os.Bundle
import android.widget.Toast
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.entry.EntryFragment
import toast.ToastUtils
import app.gc.GcHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refillHp(
    fragment: EntryFragment,
) {
    val result: GcHelper.RefillResult = fragment.gcHelper.refillHP()
    when (result) {
        GcHelper.RefillResult.SUCCESS -> {
            fragment.mainActivity.also { activity ->
                activity.firebaseAnalytics.logEvent("challenge_refill_success", Bundle())
            }
            // The view update runs on the main thread because the caller's dispatcher may not be
            // the main one.
            withContext(Dispatchers.Main) {
                fragment.updateRefillView()
            }
        }

        GcHelper.RefillResult.NOT_FREE -> {
            withContext(Dispatchers.Main) {
                // The toast is shown only while the fragment is still attached, since the
                // suspended refill may outlive it. A detached fragment has no context to build the
                // toast from.
                if (fragment.isAdded) {
                    fragment.context?.also { context ->
                        ToastUtils.makeText(
                            context,
                            context.getString(R.string.gems_not_enough),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }

        GcHelper.RefillResult.CONNECTION_LOSS -> {
            withContext(Dispatchers.Main) {
                if (fragment.isAdded) {
                    fragment.context?.also { context ->
                        ToastUtils.makeText(
                            context,
                            context.getString(R.string.check_connection),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }

        // Another refill is already running and reports its own result.
        GcHelper.RefillResult.RUNNING -> {}
    }
}
