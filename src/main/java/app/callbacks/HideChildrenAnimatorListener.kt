/*
 * Animator listener that, as soon as the slide animation starts, hides every child of the given
 * ConstraintLayout except the one with id ui_warning. The other callbacks do nothing.
 * SlideToggleClickListener attaches it when the panel slides down.
 */
package app.callbacks

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.free.klondike.classic.solitaire.easy.card.game.R

class HideChildrenAnimatorListener(private val layout: ConstraintLayout) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i) ?: throw IndexOutOfBoundsException()
            // The warning stays visible while the panel is collapsed
            if (child.id == R.id.ui_warning) {
                continue
            }
            // GONE also takes the children out of layout measurement, unlike INVISIBLE.
            child.visibility = View.GONE
        }
    }
}
