/*
 * Shows a gem count as text and animates each change by counting from the number shown to the new
 * value. Setting gems starts a count unless freeze is true; clearing freeze counts up to the
 * latest stored gems, so updates made while frozen appear all at once. The init block inflates the
 * layout, requires the count text and the gem icon, and starts the text at "0". Once inflation
 * finishes, the background is tinted.
 */
package com.galrafen.klondike.app.ui.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.free.klondike.classic.solitaire.easy.card.game.R

class EntryIndicatorView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Length in milliseconds of each count animation.
     */
    var animateDuration: Long = 500

    var gems = 0
        set(value) {
            // While frozen, the value is still stored but the text is left alone.
            if (!freeze) {
                animate(entryCountView, animateDuration, value.toLong())
            }
            field = value
        }

    var freeze = false
        set(value) {
            if (!value) {
                // Only unfreezing starts a count; setting true leaves the shown text where it is.
                animate(entryCountView, animateDuration, gems.toLong())
            }
            field = value
        }

    private val entryCountView: TextView
    private val entryLayout: ConstraintLayout

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.entry_indicator, this, false).also {
            addView(it)
        }
        // The layout root must be a ConstraintLayout, or this cast throws.
        entryLayout = view as ConstraintLayout

        // Looks up a child view that the layout must contain
        fun <T : View> findRequired(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val countView = findRequired<TextView>(R.id.indicatorEntryCount)
        // The gem icon is only checked for presence and is not kept.
        findRequired<ImageView>(R.id.indicatorGemIcon)
        entryCountView = countView.also {
            it.text = "0"
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // SRC_IN keeps the background's alpha shape but replaces its colours with this single
        // opaque tint.
        entryLayout.background.colorFilter = PorterDuffColorFilter(0xff1e2832.toInt(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Holds the running count so that the next call can cancel it.
     */
    private var countAnimator: ValueAnimator? = null

    // Counts the shown number from its current value up or down to the target
    private fun animate(textView: TextView, animDuration: Long, target: Long) {
        // A running count ends at its own target first, so only the new count writes the text.
        countAnimator?.cancel()
        // Because of the cancel above, this reads the target the cancelled count ended on; text
        // that is not a number counts as 0.
        val current = textView.text.toString().toLongOrNull() ?: 0L
        if (current == target) {
            textView.text = target.toString()
        } else {
            // Remembers the last value written, so frames that round to the same number skip
            // setText.
            var shown = 0L
            countAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animDuration
                addUpdateListener {
                    // With current 10, target 50 and fraction 0.5 this gives 30; toLong truncates
                    // toward zero.
                    val value = current + ((target - current) * it.animatedFraction).toLong()
                    if (value != shown) {
                        shown = value
                        textView.text = value.toString()
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Writes the exact target, since truncation can leave the last frame short
                        // of it; this also runs on cancel.
                        textView.text = target.toString()
                    }
                })
                start()
            }
        }
    }
}
