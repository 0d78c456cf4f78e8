/*
 * When a fade-out ends, hides the popup's indicator, runs the optional onEnd callback, then clears
 * the popup's animatorSet; other animation events are ignored.
 */
package achievement.popup

import android.animation.Animator
import android.view.View

class PopupFadeOutListener(private val popup: EarnEntryPopup, private val onEnd: (() -> Unit)?) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
        // do nothing
    }

    override fun onAnimationEnd(animator: Animator) {
        popup.earnEntryIndicator.visibility = View.GONE
        onEnd?.invoke()
        popup.animatorSet = null
    }

    override fun onAnimationCancel(animator: Animator) {
        // do nothing
    }

    override fun onAnimationRepeat(animator: Animator) {
        // do nothing
    }
}
