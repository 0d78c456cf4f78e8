package com.galrafen.klondike.ui

import kotlinx.coroutines.delay

/**
 * Transition watchdog.
 *
 * <p>Waits the transition duration plus a 100 ms grace period, then
 * calls the listener's finish callback.</p>
 */
class WatchDog(private val listener: KlondikeWidget.TransitionHandler) {
    /** Waits, then calls [KlondikeWidget.TransitionHandler.finish]. */
    suspend fun watch() {
        // A 300 ms transition is finished after 400 ms at the latest.
        val timeout = listener.transition.duration + 100L
        delay(timeout)
        listener.finish()
    }
}
