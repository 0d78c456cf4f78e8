/*
 * Sets every listed icon to the same alpha on each animation frame.
 */
package app.challenge

import android.animation.ValueAnimator
import android.widget.ImageView

/**
 * Fades out the HP icons just lost (RefreshEntryUi), following the animator's 0..1 fraction.
 */
class HpFillUpdateListener(private val lostIcons: List<ImageView>) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // A fraction of 0 gives alpha 1, 0.25 gives 0.75, and 1 leaves the icons fully
        // transparent.
        val alpha = 1f - animation.animatedFraction
        lostIcons.forEach { it.alpha = alpha }
    }
}
