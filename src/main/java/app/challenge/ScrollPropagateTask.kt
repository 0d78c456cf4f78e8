package app.challenge

import android.view.MotionEvent
import com.galrafen.klondike.app.ui.entry.EntryFragment
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

// Forwards the touch event to the challenge button once, after a short delay
internal suspend fun EntryFragment.scrollPropagateTask(
    started: AtomicBoolean,
    fragment: EntryFragment,
    propagate: (MotionEvent) -> MotionEvent,
    event: MotionEvent,
) {
    delay(100)
    // getAndSet lets only the first call after the delay forward the event; every later call
    // returns here.
    if (started.getAndSet(true)) {
        return
    }
    fragment.challengeButton.onTouchEvent(propagate(event))
}
