/*
 * Animator listener that makes every child of the given ConstraintLayout visible when the
 * animation starts. This includes ui_warning and undoes HideChildrenAnimatorListener. The other
 * callbacks are empty.
 */
package app.callbacks

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class ShowChildrenAnimatorListener(private val layout: ConstraintLayout) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i) ?: throw IndexOutOfBoundsException()
            child.visibility = View.VISIBLE
        }
    }

}
