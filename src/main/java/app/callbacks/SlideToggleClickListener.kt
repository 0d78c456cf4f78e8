/*
 * Throttled click handler that slides the clicked view up or down by 72 dp over 600 ms. It chooses
 * the direction from the layout's current translationY and attaches the matching show or hide
 * listener for the layout's children.
 */
package app.callbacks

import android.animation.ObjectAnimator
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrafen.klondike.app.ui.activities.MainActivity
import app.ui.listeners.ThrottledClickListener

class SlideToggleClickListener(private val activity: MainActivity, private val layout: ConstraintLayout) : ThrottledClickListener() {

    override fun performThrottledAction(view: View) {
        Log.d(activity.logTag, "TransferDialog clicked")
        val d = activity.getResources().displayMetrics.density
        // 24 * 3 dp are converted to pixels and truncated; e.g. density 2.75 gives 198 px.
        val offset = (24 * 3 * d).toInt().toFloat()
        // A positive translationY on the layout counts as collapsed, so the view slides back to 0
        // and the children are shown; otherwise it slides down and they are hidden.
        if (layout.translationY > 0) {
            val animation = ObjectAnimator.ofFloat(view, "translationY", offset, 0.toFloat())
            animation.duration = 600
            animation.addListener(ShowChildrenAnimatorListener(layout))
            animation.start()
        } else {
            val animation = ObjectAnimator.ofFloat(view, "translationY", 0.toFloat(), offset)
            animation.duration = 600
            animation.addListener(HideChildrenAnimatorListener(layout))
            animation.start()
        }
    }

}
