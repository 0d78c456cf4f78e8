package achievement.popup

import android.animation.Animator
import com.galrafen.klondike.app.ui.components.ChallengeProgressView

/**
 * Resets the progress view's index to -1 when the animation ends.
 */
class ChallengeProgressAnimatorListener(private val progressView: ChallengeProgressView): Animator.AnimatorListener {

    /**
     * Android also calls onAnimationEnd after a cancel, so lastIndex returns to -1 on both paths.
     */
    override fun onAnimationEnd(animator: Animator) {
        progressView.lastIndex.set(-1)
    }

    override fun onAnimationCancel(animator: Animator) {
        // do nothing
    }

    override fun onAnimationRepeat(animator: Animator) {
        // do nothing
    }

    override fun onAnimationStart(animator: Animator) {
        // do nothing
    }
}
