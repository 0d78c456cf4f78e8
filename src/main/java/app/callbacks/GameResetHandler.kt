/*
 * Handles the answer to a reset prompt. Only choice 1 goes on, and only if the activity accepts
 * the reset. It then logs the event, records the abandoned game, asks for a new game and shows an
 * interstitial ad.
 */
package app.callbacks

import android.os.Bundle
import app.ads.AdPlacement
import app.ads.AdHelper
import app.daily.DbGameInfo
import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.launch

class GameResetHandler(
    private val activity: GameActivity,
    private val moves: Int,
    private val elapsedTime: Long,
    private val undoCount: Int,
    private val onResult: (AdHelper.AdStatus) -> Unit
) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        if (choice == 1) {
            // A hint count of zero is stored as null, not 0.
            val moveByHint = activity.gameArea.game.movesByHint.takeUnless { it == 0 }

            if (activity.tryReset(true)) {
                activity.firebaseAnalytics.logEvent("game_reset", Bundle())
                // The record is marked unfinished, unsubmitted and not auto-completed, and it uses
                // the values captured when this handler was built.
                val record = DbGameInfo(
                    moves = moves,
                    elapsedTime = elapsedTime,
                    undoCount = undoCount,
                    autoComplete = false,
                    finished = false,
                    submitted = false,
                    movesByHint = moveByHint,
                    serverId = activity.gcHelper.normalGameId
                )

                activity.gcHelper.gcRequestNewGame(false)
                // The save runs in its own coroutine, and its job is handed to the ad callback.
                val job =
                    activity.scope.launch {
                        gameRecordCoroutine(
                            activity,
                            record
                        )
                    }

                // The ad callback waits for that job before it forwards the status to onResult.
                activity.displayInterstitialAd(AdPlacement.RESET_GAME, AdStatusResetLauncher(activity, job, onResult))
            }
        }
    }
}
