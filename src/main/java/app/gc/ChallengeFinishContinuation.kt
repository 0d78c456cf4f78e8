/*
 * Runs the end-of-challenge step as a coroutine block. It submits the result through
 * GcHelper.finishChallengeGame, and when a state comes back it stores that state on the helper and
 * passes its entry count to the callback.
 */
package app.gc

import app.ads.AdHelper
import kotlinx.coroutines.CoroutineScope

internal class ChallengeFinishContinuation(
    private val helper: GcHelper,
    private val isWin: Boolean,
    private val moves: Int,
    private val playTime: Long,
    private val status: Int,
    private val adsData: AdHelper.AdsData?,
    private val callback: (Int) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        val state = helper.finishChallengeGame(
            isWin,
            moves,
            playTime,
            status,
            adsData
        )
        // A null state leaves playerState unchanged, and the callback is not called.
        if (state != null) {
            helper.playerState = state
            callback(state.entries)
        }
    }
}
