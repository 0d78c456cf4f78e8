/*
 * Clears the entry indicator's freeze flag before resuming the stored continuation, so the
 * suspended caller continues only once unfrozen.
 */
package app.callbacks

import com.galrafen.klondike.app.ui.activities.MainActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UnfreezeAction(private val activity: MainActivity, private val continuation: Continuation<Unit>) : () -> Unit {

    override fun invoke() {
        activity.entryIndicator.freeze = false
        continuation.resume(Unit)
    }

}
