/*
 * Shows a row of fifteen streak items from an inflated layout, marks the first N as achieved and
 * draws a connecting line behind them. The init block inflates the layout, requires every item and
 * the line, and takes the layout root as the scroll view. Setting progress updates each item's
 * achieved flag. setGemTable gives each item the gap between neighbouring entries of a 16-value
 * table. After each layout change, onLayout moves the line so that it starts at the first star and
 * stretches to the last item.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.free.klondike.classic.solitaire.easy.card.game.R
import java.security.InvalidParameterException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

class ChallengeProgressView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Items are in layout order, streak01 to streak15, and both progress and setGemTable index
     * into this list by position.
     */
    val streakItems: List<ChallengeProgressItemView>

    private val streakLine: ImageView
    val streakLayout: ConstraintLayout
    val scrollView: HorizontalScrollView

    /**
     * Holds the clamped value last given to progress, so the getter returns 0 to 15 and never the
     * raw input.
     */
    private var achieved = 0

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.challenge_progress, this, false).also {
            addView(it)
        }

        // Looks up a child view that the layout must contain
        fun <T : View> findRequired(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // This count of fifteen must stay one less than the table size that setGemTable checks.
        val items = arrayOf<ChallengeProgressItemView>(
            findRequired(R.id.streak01),
            findRequired(R.id.streak02),
            findRequired(R.id.streak03),
            findRequired(R.id.streak04),
            findRequired(R.id.streak05),
            findRequired(R.id.streak06),
            findRequired(R.id.streak07),
            findRequired(R.id.streak08),
            findRequired(R.id.streak09),
            findRequired(R.id.streak10),
            findRequired(R.id.streak11),
            findRequired(R.id.streak12),
            findRequired(R.id.streak13),
            findRequired(R.id.streak14),
            findRequired(R.id.streak15),
        )

        streakLayout = findRequired(R.id.streakLayout)
        streakLine = findRequired(R.id.streakLine)
        @Suppress("LeakingThis")
        scrollView = view as HorizontalScrollView
        streakItems = items.asList()
    }

    val lastIndex = AtomicInteger(-1)

    var progress: Int
        get() = achieved
        set(value) {
            // Out-of-range values are clamped, so 20 becomes 15 and -3 becomes 0; with 4, items 0
            // to 3 are set achieved and items 4 to 14 are cleared.
            val achievedItems = value.coerceIn(0, streakItems.size)
            for (index in 0 until achievedItems) {
                streakItems[index].achieved = true
            }
            for (index in 0 until (streakItems.size - achievedItems)) {
                streakItems[index + achievedItems].achieved = false
            }
            achieved = achievedItems
        }

    fun setGemTable(table: List<Int>, scale: Float) {
        // Sixteen values give fifteen differences, and item i gets ceil((table[i+1] - table[i]) *
        // scale); for example, table values 0 and 10 with scale 1.5 give 15 gems.
        if (table.size != 16) throw InvalidParameterException("Incorrect table size")
        for (index in 0 until streakItems.size) {
            streakItems[index].gems = ceil((table[index + 1] - table[index]) * scale).toInt()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The line is only moved when the bounds changed, which keeps repeated layout passes
        // cheap.
        if (!changed) return

        // Position streak line at the center of the first star icon
        val kx = streakItems[0].x
        val streakIcon = streakItems[0].starIcon
        // The icon's x is relative to its own item, so the item's x is added before centring on
        // half the icon width.
        streakLine.x = streakIcon.x + streakIcon.width / 2 + kx
        streakLine.y = streakItems[0].starIcon.y + (streakItems[0].starIcon.height - streakLine.height) / 2

        // Stretch streak line from the first to the last item
        streakLine.minimumWidth = (streakItems[streakItems.size - 1].x - streakItems[0].x).toInt()
    }
}
