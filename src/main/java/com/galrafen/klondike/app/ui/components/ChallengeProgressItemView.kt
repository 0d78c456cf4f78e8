/*
 * Compound view for one entry of challenge progress: it inflates challenge_progress_item into
 * itself, binds five child views, and applies the achieved, gems and streak values read from XML
 * attributes. Each property setter first updates the child views and then stores the value, so the
 * display follows the last value set. The children must be bound in init before the attributes are
 * applied, because those assignments go through the setters, which touch the views.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.free.klondike.classic.solitaire.easy.card.game.R
import app.ui.listeners.ResourceIds

/**
 * 挑战达成进度的某一项.
 */
class ChallengeProgressItemView constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    private val streakText: TextView
    val starIcon: ImageView
    private val gemIcon: ImageView
    private val entryCountText: TextView
    private val collectedText: TextView

    /**
     * 是否达成.
     */
    var achieved: Boolean = false
        set(achieved) {
            // When achieved, the gem icon and count are swapped for the collected label; INVISIBLE
            // keeps their layout space, so the row doesn't shift.
            starIcon.setImageResource(if (achieved) R.drawable.star_on else R.drawable.star_off)
            if (achieved) {
                gemIcon.visibility = View.INVISIBLE
                entryCountText.visibility = View.INVISIBLE
                collectedText.visibility = View.VISIBLE
            } else {
                gemIcon.visibility = View.VISIBLE
                entryCountText.visibility = View.VISIBLE
                collectedText.visibility = View.INVISIBLE
            }
            field = achieved
        }

    /**
     * 奖励的宝石数. 作为输入参数.
     */
    var gems: Int = 0
        set(gems) {
            entryCountText.text = gems.toString()
            field = gems
        }

    /**
     * 挑战的赢取次数. 作为输入参数.
     */
    var streak: Int = 1
        set(streak) {
            // Exactly 1 picks the singular string; any other value, including 0, uses the general
            // one, and both are formatted with the number, for example 3.
            val resId = if (streak == 1) {
                R.string.streak_text_1
            } else {
                R.string.streak_text
            }
            streakText.text = context.getString(resId, streak)
            field = streak
        }

    init {
        // Inflated without attaching and then added explicitly, so view is the inflated root that
        // the lookups below search.
        val view = LayoutInflater.from(getContext()).inflate(
            R.layout.challenge_progress_item, this, false
        )
        addView(view)

        // 找不到必需的子视图时抛出异常
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        collectedText = findRequiredView(R.id.streakItemCollected)
        entryCountText = findRequiredView(R.id.streakItemEntryCount)
        gemIcon = findRequiredView(R.id.streakItemGem)
        starIcon = findRequiredView(R.id.streakItemStar)
        streakText = findRequiredView(R.id.streakItemStreakText)

        // Indexes 0, 1 and 2 are positions in ResourceIds.attrIds; unset attributes fall back to
        // false, 1 and 0.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, ResourceIds.attrIds, 0, 0
        )
        try {
            achieved = typedArray.getBoolean(0, false)
            streak = typedArray.getInt(2, 1)
            gems = typedArray.getInt(1, 0)
        } finally {
            // Recycled in finally, so the TypedArray is released even if a read or a setter
            // throws.
            typedArray.recycle()
        }
    }
}
