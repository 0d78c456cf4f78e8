package com.galrafen.klondike.ui

import com.onesignal.z3_2

/**
 * Transition watchdog.
 *
 * <p>Waits the transition duration plus a 100 ms grace period, then
 * calls the listener's finish callback.</p>
 */
class WatchDog(private val listener: KlondikeWidget.CallbackListener) {
    /** Waits, then calls [KlondikeWidget.CallbackListener.onFinish]. */
    suspend fun watch() {
        // A 300 ms transition is finished after 400 ms at the latest.
        val timeout = listener.transition.duration + 100L
        z3_2.d(timeout)
        listener.onFinish()
    }
}
