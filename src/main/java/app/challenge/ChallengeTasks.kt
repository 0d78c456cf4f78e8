/*
 * Wraps entry-screen work as suspend function objects that take a CoroutineScope, so each can be
 * handed to a coroutine launch as its block. Each one delegates to an EntryFragment function or to
 * refillHp.
 */
package app.challenge

import android.view.MotionEvent
import app.function.UnaryFunction
import com.galrafen.klondike.app.ui.entry.EntryFragment
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import stats.ChallengeStats

/**
 * The entry screen's challenge jobs as the launch blocks EntryFragment and ChallengeTouchListener
 * start; each runs the matching function of this package.
 */
class StartChallengeTask(private val fragment: EntryFragment) : suspend (CoroutineScope) -> Unit {
    /**
     * The fragment is both the receiver and the first argument, as the signature of
     * startChallengeTask asks.
     */
    override suspend fun invoke(scope: CoroutineScope) = fragment.startChallengeTask(fragment)
}

/**
 * Keeps the ChallengeStats given at creation and passes it to the search when the block runs.
 */
class StartChallengeSearchTask(
    private val fragment: EntryFragment,
    private val playerState: ChallengeStats,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.startChallengeSearch(fragment, playerState)
}

class RefillHpCoroutine(private val fragment: EntryFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = refillHp(fragment)
}

/**
 * The continuation argument of the decompiled call is not used.
 */
class ScrollPropagateTask(
    private val started: AtomicBoolean,
    private val fragment: EntryFragment,
    private val propagate: UnaryFunction<MotionEvent, MotionEvent>,
    private val event: MotionEvent,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Wraps the UnaryFunction in a Kotlin lambda so scrollPropagateTask gets a plain function; the
     * AtomicBoolean is passed through unchanged, so the caller and the task share one flag.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        fragment.scrollPropagateTask(started, fragment, { propagate.apply(it) }, event)
}
