/*
 * Covers the screen with a clear, full-screen, non-cancelable dialog while a suspending ad block
 * runs. onCreateView queues a signal on stateChannel. startShowAd waits for that signal and keeps
 * waiting while the callback in waitForClickCancel fires again within a second. It then runs the
 * block and dismisses the dialog when the block returns or after three seconds, whichever comes
 * first. onDestroy cancels scope, which stops any pending timers.
 */
package achievement.popup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.callbacks.SubscribeClickListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * A fragment used to mask the state while showing ad
 */
class AdMaskFragment : DialogFragment() {

    companion object {
        const val DEFAULT_STATE = 0
    }

    private val scope = MainScope() + CoroutineName("AdMaskView")
    /**
     * Unlimited, so send never suspends; each onCreateView queues one value and each startShowAd
     * consumes one.
     */
    private val stateChannel = Channel<Boolean>(Channel.UNLIMITED)

    private lateinit var layout: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflated = inflater.inflate(R.layout.fragment_ad_mask, container, false)
        Objects.requireNonNull(inflated, "rootView")
        val view = inflated as ConstraintLayout
        // Set before the signal is sent, because startShowAd reads layout right after receiving
        // it.
        layout = view

        scope.launch(Dispatchers.IO) {
            // lets startShowAd go on once the view exists
            stateChannel.send(true)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Back press and outside taps can't dismiss it; the transparent, undimmed, full-screen
        // window keeps the mask unseen while it covers everything.
        isCancelable = false
        dialog?.window?.run {
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * Waits for the view, then runs [block] and dismisses the mask.
     */
    suspend fun <T> startShowAd(block: suspend () -> T): T {

        stateChannel.receive()

        val toastRef = Ref.ObjectRef<Any>()
        val waitForClickCancel = Ref.ObjectRef<(() -> Unit)?>()

        layout.setOnClickListener(SubscribeClickListener(toastRef, this, waitForClickCancel))

        // restart waiting whenever the callback fires; go on after one second without it
        var waitJob: Deferred<Unit>
        do {
            // New flag each round, so this round's continuation is resumed at most once even if
            // the callback repeats.
            val cancelWaiting = AtomicBoolean(false)

            waitJob = scope.async(Dispatchers.Main) {
                suspendCoroutine<Unit> { continuation ->
                    waitForClickCancel.element = {
                        if (!cancelWaiting.getAndSet(true)) {
                            continuation.resume(Unit)
                        }
                        waitForClickCancel.element = null
                    }
                }
            }

            // Unit means the callback fired within 1000 ms, so another round starts; null means a
            // quiet second and ends the loop. The timeout cancels only the await, not waitJob.
            val result = withTimeoutOrNull(1000L) {
                waitJob.await()
            }
        } while (result != null)

        waitForClickCancel.element = null
        // The last round's job is still suspended after the timeout, so it is cancelled here.
        waitJob.cancel()

        // dismisses the mask after 3 seconds unless the block returns first
        val hideJob = scope.launch(Dispatchers.Main) {
            delay(3000L)
            dismissAllowingStateLoss()
        }

        // If block returns within three seconds, the timer is stopped and the dialog is dismissed
        // at once; if block throws, the timer still dismisses it.
        return block().also {

            if (hideJob.isActive) {
                hideJob.cancelAndJoin()
                dismissAllowingStateLoss()
            }
        }
    }
}
