/*
 * When an animation ends, hides HP icons from firstHidden up to index 3 exclusive: a firstHidden
 * of 1 hides icons 1 and 2, and 3 hides none. Values outside 0..3, or fewer than three icons, make
 * subList throw.
 */
package achievement.popup

import android.animation.Animator
import android.view.View
import com.galrafen.klondike.app.ui.components.HpIndicatorView

class HpIndicatorAnimatorListener(private val hpView: HpIndicatorView, private val firstHidden: Int) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
        // do nothing
    }

    override fun onAnimationEnd(animator: Animator) {
        hpView.hpIcons.subList(firstHidden, 3).forEach {
            it.visibility = View.GONE
        }
    }

    override fun onAnimationCancel(animator: Animator) {
        // do nothing
    }

    override fun onAnimationRepeat(animator: Animator) {
        // do nothing
    }

}
