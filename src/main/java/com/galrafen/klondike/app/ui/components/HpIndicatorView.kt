/*
 * Shows up to three lit hit-point icons and hides the rest. The hp setter clamps the value, resets
 * the remaining icons to full alpha and normal scale, and sets the others to gone. The init block
 * requires three "off" and three "on" icons from the inflated layout but keeps only the "on" ones.
 * The starting value of 3 matches all three icons being visible without the setter running.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.free.klondike.classic.solitaire.easy.card.game.R

class HpIndicatorView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    companion object {
        const val MIN_HP = 0
    }

    var hp = 3
        set(value) {
            // Clamps to 0 to 3, so 5 becomes 3 and -1 becomes 0.
            val hpValue = value.coerceIn(MIN_HP, hpIcons.size)

            // An unchanged value returns early, so it does not reset alpha or scale that was
            // changed elsewhere.
            if (hpValue == field) return

            hpIcons.subList(MIN_HP, hpValue).forEach {
                it.isVisible = true
                // Icons are reachable through the public hpIcons, so alpha and scale changed there
                // are set back to full size and opacity.
                it.alpha = 1f
                it.scaleX = 1f
                it.scaleY = 1f
            }

            // With hp 1, icon 0 stays shown and icons 1 and 2 become gone.
            hpIcons.subList(hpValue, hpIcons.size).forEach {
                it.isGone = true
            }

            field = hpValue
        }

    /**
     * In order hpOn1 to hpOn3, and the icon at index i is lit when hp is greater than i.
     */
    val hpIcons: List<ImageView>

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.hp_indicator, this, false).also {
            addView(it)
        }

        // Looks up a child view that the layout must contain
        fun <T : View> findRequired(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The "off" icons are only checked for presence; they are not referenced afterwards.
        findRequired<ImageView>(R.id.hpOff1)
        findRequired<ImageView>(R.id.hpOff2)
        findRequired<ImageView>(R.id.hpOff3)
        val hpOn1 = findRequired<ImageView>(R.id.hpOn1)
        val hpOn2 = findRequired<ImageView>(R.id.hpOn2)
        val hpOn3 = findRequired<ImageView>(R.id.hpOn3)

        // The layout root must be a ConstraintLayout
        view as ConstraintLayout

        hpIcons = listOf(
            hpOn1,
            hpOn2,
            hpOn3,
        )

        // Lets children draw outside this view's bounds, for example icons scaled above 1.
        clipChildren = false
    }
}
