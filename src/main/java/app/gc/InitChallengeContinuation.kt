/*
 * Calls the helper's onLoginSuccess callback when one is set; otherwise nothing happens.
 */
package app.gc

internal class InitChallengeContinuation(private val helper: GcHelper) {
    fun invokeSuspend() = helper.onLoginSuccess?.invoke()
}
