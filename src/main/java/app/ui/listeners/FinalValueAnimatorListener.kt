/*
 * When the animation ends, sets the TextView to the final value. Android also calls onAnimationEnd
 * after a cancel.
 */
package app.ui.listeners

import android.animation.Animator
import android.widget.TextView

class FinalValueAnimatorListener(val view: TextView, val value: Long) : Animator.AnimatorListener {
	override fun onAnimationStart(animation: Animator) {}
	override fun onAnimationEnd(animation: Animator) { view.text = value.toString() }
	override fun onAnimationCancel(animation: Animator) {}
	override fun onAnimationRepeat(animation: Animator) {}
}
