/*
 * Submits an empty challenge result, which is a loss with zero moves, time and status.
 */
package app.gc

internal class ChallengeResultSubmitContinuation(
    private val helper: GcHelper,
) {
    suspend fun invokeSuspend() =
        helper.finishChallengeGame(false, 0, 0L, 0, null)
}
