/*
 * Gives a view a press effect: it shrinks to 90% on touch down. On release inside its bounds it
 * fires performClick and springs back with a bounce; on a release outside or a cancel it eases
 * back without clicking. onTouch always returns true, so it consumes every event, and the view's
 * click runs only through the performClick call here.
 */
package com.galrafen.klondike.app

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.BounceInterpolator

class ScaleTouchListener : View.OnTouchListener {
    enum class TouchAnimation {
        NORMAL, BOUNCING
    }

    /**
     * Scales X and Y together toward the target from the current scale: 50 ms and linear for a
     * press or a plain release, 200 ms with a bounce for a completed tap.
     */
    fun animateScale(v: View, desX: Float, desY: Float, type: TouchAnimation) {
        val animator1 = ObjectAnimator.ofFloat(v, "scaleX", desX)
        val animator2 = ObjectAnimator.ofFloat(v, "scaleY", desY)
        val animatorSet = AnimatorSet()
        if (type == TouchAnimation.NORMAL) {
            animator1.duration = 50
            animator2.duration = 50
        } else {
            animator1.duration = 200
            animator2.duration = 200
            animator1.interpolator = BounceInterpolator()
            animator2.interpolator = BounceInterpolator()
        }
        animatorSet.play(animator1).with(animator2)
        animatorSet.start()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                animateScale(v, 0.9f, 0.9f, TouchAnimation.NORMAL)
            }
            MotionEvent.ACTION_CANCEL -> {
                animateScale(v, 1f, 1f, TouchAnimation.NORMAL)
            }
            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                // Event coordinates are local to the view, so the bounds are 0 to width and 0 to
                // height; for a 100×40 view, a release at (50, 45) is outside and gives no click.
                val isInsideView = (x <= v.right - v.left && x >= 0
                        && y <= v.bottom - v.top && y >= 0)
                if (isInsideView) {
                    v.performClick()
                    animateScale(v, 1f, 1f, TouchAnimation.BOUNCING)
                } else {
                    animateScale(v, 1f, 1f, TouchAnimation.NORMAL)
                }
            }
        }
        // ACTION_MOVE and other actions start no animation but are still consumed.
        return true
    }


}
