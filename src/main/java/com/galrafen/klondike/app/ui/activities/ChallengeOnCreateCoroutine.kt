/*
 * Emits busy, then applies the challenge state with flags true and false.
 */
package com.galrafen.klondike.app.ui.activities

@Suppress("RedundantSuspendModifier")
suspend fun ChallengeActivity.challengeOnCreateCoroutine() {
    busyFlow.emit(true)
    applyChallengeState(true, false)
}
