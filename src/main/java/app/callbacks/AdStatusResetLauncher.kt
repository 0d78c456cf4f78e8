/*
 * Wraps an ad-status callback so that each call launches a coroutine on the activity scope to run
 * the reset gate.
 */
package app.callbacks

import app.ads.AdHelper
import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AdStatusResetLauncher(
    private val activity: GameActivity, private val repository: Job, private val onResult: (AdHelper.AdStatus) -> Unit
) : (AdHelper.AdStatus) -> Unit {
    override fun invoke(adStatus: AdHelper.AdStatus) {
        activity.scope.launch {
            // The repository job is passed through so the gate can wait for it before reporting.
            resetGateCoroutine(repository, activity, onResult, adStatus)
        }
    }
}
