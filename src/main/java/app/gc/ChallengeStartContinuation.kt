/*
 * Wraps GcHelper.loadChallengeState as a suspend step that returns once that call finishes.
 */
package app.gc

internal class ChallengeStartContinuation(private val helper: GcHelper) {
    suspend fun invokeSuspend() {
        helper.loadChallengeState()
    }
}
