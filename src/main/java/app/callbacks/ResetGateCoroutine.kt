/*
 * Waits for the given job and then forwards the ad status.
 */
package app.callbacks

import app.ads.AdHelper
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.Job

suspend fun resetGateCoroutine(
    repository: Job,
    activity: GameActivity,
    onResult: (AdHelper.AdStatus) -> Unit,
    adStatus: AdHelper.AdStatus
) {
    // The chance count below is read only after this job has finished.
    repository.join()

    // No chances left: recommend other games first, then pass the ad status on
    if (LocalDatabase.currentConsumeChance <= 0) {
        // This callback ignores the boolean result, so the status is always forwarded once the
        // recommendation reports back.
        activity.gcHelper.recommendOtherGames(activity.binding.root.context, object : (Boolean) -> Unit {
            override fun invoke(result: Boolean) {
                onResult(adStatus)
            }
        })
    } else {
        onResult(adStatus)
    }
}
