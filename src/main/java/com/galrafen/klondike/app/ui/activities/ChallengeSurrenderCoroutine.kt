/*
 * Emits busy, logs a challenge_surrender analytics event with an empty bundle, then applies the
 * challenge state with flags false and true.
 */
package com.galrafen.klondike.app.ui.activities

import android.os.Bundle

@Suppress("RedundantSuspendModifier", "unused")
suspend fun ChallengeActivity.challengeSurrenderCoroutine() {
    busyFlow.emit(true)
    val analytics = firebaseAnalytics
    val bundle = Bundle()
    analytics.logEvent("challenge_surrender", bundle)
    applyChallengeState(false, true)
}
