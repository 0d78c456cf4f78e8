/*
 * Notifies the helper's status listener with null, if a listener is set.
 */
package app.gc

internal class GcSpendEntryContinuation(
    private val helper: GcHelper,
) {
    fun invokeSuspend() {
        helper.playerStatusListener?.invoke(null)
    }
}
