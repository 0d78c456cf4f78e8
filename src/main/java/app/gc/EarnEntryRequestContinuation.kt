/*
 * Passes the given player status to the helper's status listener, and does nothing when no
 * listener is set.
 */
package app.gc

import app.game.GameStatus.PlayerStatusBean

internal class EarnEntryRequestContinuation(
    private val helper: GcHelper,
    private val status: PlayerStatusBean
) {
    fun invokeSuspend() = helper.playerStatusListener?.invoke(status)
}
