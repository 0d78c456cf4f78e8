/*
 * Runs one interactive guide page over a real Klondike board loaded from a fixed deal. A local
 * step function moves the mask's holes, the arrow and the hint text onto the area the current step
 * is about, and records that step in state. The before-move listener checks each attempted move
 * against state and returns true only for the one the step expects. The after-move listener moves
 * to the next step, and step 7 switches the activity to page 2 after a short pause.
 */
package guide

import android.graphics.PointF
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.GuideActivity
import com.galrafen.klondike.app.ui.components.HoleMaskView
import com.galrafen.klondike.ui.KlondikeWidget

import cards.Klondike

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GuidePage2Fragment: Fragment() {
    lateinit var guideActivity: GuideActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.game_guide_page_2, container, false)
        val gameArea = v.findViewById<KlondikeWidget>(R.id.guideGameArea2) ?: missingView(v, R.id.guideGameArea2)
        val mask = v.findViewById<HoleMaskView>(R.id.guideMask2) ?: missingView(v, R.id.guideMask2)
        val arrow = v.findViewById<ImageView>(R.id.guidePressIcon2) ?: missingView(v, R.id.guidePressIcon2)
        val guideText = v.findViewById<TextView>(R.id.guideText2) ?: missingView(v, R.id.guideText2)
        val layout = v as ConstraintLayout

        // Throws unless the fragment is attached to a GuideActivity.
        guideActivity = requireActivity() as GuideActivity

        gameArea.setFieldBackground(R.drawable.background0)
        // The deal is fixed so that the pile, card and foundation indexes used in each step point
        // to the same cards on every run.
        val deal = Base64.decode("AAAAAAAAAAB0AP9RZnRlaEhUdWdHQUVGTWlTbHN3VXpxSVL/Lf9hMv9iOBc2/2t5eyT/S31cCv9ZfERdWBr/altMQ1ZjAv80qww2HHj/AA==", Base64.DEFAULT)
        gameArea.loadGame(Klondike(deal))

        mask.backColor = 0x60000000

        // While state is -1, before the board is ready, no branch of the before-move listener
        // matches, so every move gets false.
        var state = -1

        // Shows the hint for the given guide step and remembers it as the current one.
        fun step(index: Int) {
            // Margin is 4 dp in pixels: density 2.75 gives 11 px. Without a context it falls back
            // to 4 px.
            val margin = context?.let { (it.resources.displayMetrics.density * 4).toInt() } ?: 4

            when (index) {
                0, 3 -> {
                    // getString throws when the fragment is detached, so an empty text is used
                    // instead.
                    guideText.text = if (isAdded) getString(R.string.guide_move_rule_3) else ""
                    val c = gameArea.getPileCardBounds(0, 6)
                    if (c != null) guideText.translationY = c.bottom
                    val deck = gameArea.deckRect
                    // Negative insets grow the rectangle by the margin on every side, so the hole
                    // leaves a border around the deck.
                    deck.inset(-margin.toFloat(), -margin.toFloat())
                    mask.holes = listOf(deck)
                    // The arrow sits under the hole, centered horizontally, one margin below its
                    // bottom edge.
                    val p = PointF(deck.centerX(), deck.bottom + margin)
                    arrow.translationX = p.x
                    arrow.translationY = p.y
                }
                2 -> {
                    guideText.visibility = View.GONE
                    // post delays the bounds lookup to a later message on the UI thread instead of
                    // reading them right away.
                    gameArea.post {
                        val target = gameArea.getPileCardBounds(0, 6)
                        if (target != null) {
                            target.inset(-margin.toFloat(), -margin.toFloat())
                            mask.holes = listOf(target)
                            val p = PointF(target.centerX(), target.bottom + margin)
                            arrow.translationX = p.x
                            arrow.translationY = p.y
                        }
                    }
                }
                4 -> {
                    guideText.visibility = View.VISIBLE
                    guideText.text = if (isAdded) getString(R.string.guide_foundation) else ""
                    gameArea.post {
                        val foundation = gameArea.getFoundationBounds(0)
                        if (foundation != null) {
                            foundation.inset(-margin.toFloat(), -margin.toFloat())
                            mask.holes = listOf(foundation)
                            val p = PointF(foundation.centerX(), foundation.bottom + margin)
                            arrow.translationX = p.x
                            arrow.translationY = p.y
                        }
                    }
                }
                5 -> {
                    val c = gameArea.getPileCardBounds(1, 1)
                    val f = gameArea.getFoundationBounds(0)
                    // If either bounds value is null, the mask and arrow keep the previous step's
                    // placement, but state still moves forward.
                    if (c != null && f != null) {
                        c.inset(-margin.toFloat(), -margin.toFloat())
                        f.inset(-margin.toFloat(), -margin.toFloat())
                        mask.holes = listOf(c, f)
                        val p = PointF(c.centerX(), c.bottom + margin)
                        arrow.translationX = p.x
                        arrow.translationY = p.y
                    }
                }
                6 -> {
                    val c = gameArea.getPileCardBounds(1, 0)
                    val f = gameArea.getFoundationBounds(1)
                    if (c != null && f != null) {
                        c.inset(-margin.toFloat(), -margin.toFloat())
                        f.inset(-margin.toFloat(), -margin.toFloat())
                        mask.holes = listOf(c, f)
                        val p = PointF(c.centerX(), c.bottom + margin)
                        arrow.translationX = p.x
                        arrow.translationY = p.y
                    }
                }
                7 -> {
                    mask.holes = emptyList()
                    arrow.visibility = View.GONE
                    // Waits 400 ms on the main dispatcher before asking the activity for page 2.
                    guideActivity.scope.launch(Dispatchers.Main) {
                        delay(400)
                        guideActivity.goToPage(2)
                    }
                }
            }
            // state is set for every index, including 1, which has no branch of its own: the hint
            // from step 0 stays while a second deal is expected.
            state = index
        }

        // The board is enabled and step 0 is shown only once the widget reports it is ready.
        gameArea.setOnReadyListener {
            gameArea.isEnabled = true
            step(0)
        }

        // Expected sequence: deal at states 0, 1 and 3, a waste move at 2, then foundation moves,
        // which go to foundation 0 at states 4 and 5 and to foundation 1 at state 6.
        gameArea.setBeforeMoveListener { _, move, _ ->
            return@setBeforeMoveListener if (state in listOf(
                    0,
                    1,
                    3
            ) && move.kind == Klondike.Move.MoveType.DEAL_DECK) {
                true
            } else if (state == 2 && move.kind == Klondike.Move.MoveType.FROM_WASTE) {
                true
            } else if (state in 4
                    until 7 && move.kind == Klondike.Move.MoveType.TO_FOUNDATION) {
                if ((state == 6 && move.to!! == 1) || state != 6 && move.to!! == 0) true
                else false
            } else false
        }

        // Each completed move advances exactly one step, so the order of steps depends on the
        // listener above allowing only the expected moves.
        gameArea.setAfterMoveListener { _, _, _ ->
            step(state + 1)
        }
        return layout
    }

    // Fails the same way a generated view binding does when the layout lacks a required view.
    private fun missingView(root: View, id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
