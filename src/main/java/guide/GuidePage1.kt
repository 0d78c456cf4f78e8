/*
 * Shows a guide page that loads a fixed Klondike deal into a game widget, dims the screen except
 * for padded highlight rectangles, and steps the player through a short move lesson. Once the
 * widget reports ready, step 0 runs. Each completed move then advances the step through the
 * after-move listener. The before-move listener answers true only for moves of kind FROM_TABLEAU.
 * The local `currentStep` counter is shared by the step function and the listeners. Step 3 clears
 * the overlay and, after a 400 ms delay, asks the hosting activity to go to page 1.
 */
package guide

import android.os.Bundle
import android.graphics.PointF
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import cards.Klondike
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.GuideActivity
import com.galrafen.klondike.app.ui.components.HoleMaskView
import com.galrafen.klondike.ui.KlondikeWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GuidePage1 : Fragment() {

    /**
     * Assigned in onCreateView from the host; step 3 relies on its scope and goToPage.
     */
    lateinit var guideActivity: GuideActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the same view is returned as the fragment's
        // root.
        val view = inflater.inflate(R.layout.game_guide_page_1, container, false)

        // Looks up a view of the layout, failing when it is missing
        fun <T : View> requireChild(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val gameArea = requireChild<KlondikeWidget>(R.id.guideGameArea1)
        val mask = requireChild<HoleMaskView>(R.id.guideMask1)
        val pressIcon = requireChild<ImageView>(R.id.guidePressIcon1)
        val pressText = requireChild<TextView>(R.id.guidePressText)
        val guideText = requireChild<TextView>(R.id.guideText1)

        // The cast requires the layout's root to be a ConstraintLayout, otherwise it throws
        // ClassCastException.
        val root = view as ConstraintLayout
        // Throws ClassCastException if this fragment is hosted by any other activity.
        guideActivity = requireActivity() as GuideActivity

        //Define background drawable
        gameArea.setFieldBackground(R.drawable.background0)

        //Create the guide game from its encoded state
        val deck = Base64
            .decode(
                "AAAAAAAAAAB0AP9RZnRlaEhUdWdHQUVGTWlTbHN3VXpxSVL/Nv9hMv9ieC3/a3l7JP9LfVxKF/9ZfERdWBr/altMQ1ZjAv//AA==",
                Base64.DEFAULT
            )
        // The deck bytes come from a constant, so every visit starts from the same deal that the
        // pile and card indices below assume.
        gameArea.loadGame(Klondike(deck))
        mask.backColor = 0x60000000

        //Step index
        var currentStep = -1

        //Define step actions
        fun moveToStep(i: Int) {
            val ctx = context
            // Highlight padding is 4 dp converted to pixels, e.g. density 2.5 gives 10 px. With no
            // context it stays 4 raw pixels.
            var radius = 4
            if (ctx != null) {
                radius = (radius * ctx.resources.displayMetrics.density).toInt()
            }
            val inset = radius.toFloat()

            if (i == 0) {
                guideText.text = if (isAdded) getString(R.string.guide_move_rule_1) else ""
                val lowest = gameArea.getPileCardBounds(0, 6)
                if (lowest != null) {
                    // If the card bounds are null, the guide text keeps its previous position.
                    guideText.translationY = lowest.bottom
                }
                val first = gameArea.getPileCardBounds(0, 0)
                val second = gameArea.getPileStackBounds(4, 0, 5)
                if (first != null && second != null) {
                    // A negative inset grows each rectangle outward by the padding on every side.
                    first.inset(-inset, -inset)
                    second.inset(-inset, -inset)
                    mask.holes = listOf(first, second)
                    // The pointer sits centered just below the first highlight.
                    val pointer = PointF(first.centerX(), first.bottom + inset)
                    pressIcon.translationX = pointer.x
                    pressIcon.translationY = pointer.y
                    pressText.translationX = pointer.x
                    pressText.translationY = pointer.y
                }
            } else if (i == 1) {
                guideText.text = if (isAdded) getString(R.string.guide_move_rule_2) else ""
                val first = gameArea.getPileCardBounds(0, 0)
                val second = gameArea.getPileCardBounds(2, 2)
                if (first != null && second != null) {
                    first.inset(-inset, -inset)
                    second.inset(-inset, -inset)
                    mask.holes = listOf(first, second)
                    val pointer = PointF(second.centerX(), second.bottom + inset)
                    pressIcon.translationX = pointer.x
                    pressIcon.translationY = pointer.y
                    pressText.translationX = pointer.x
                    pressText.translationY = pointer.y
                }
            } else if (i == 2) {
                // In step 2 the texts are hidden, and the icon is rotated and placed to the right
                // of the second highlight.
                guideText.setVisibility(View.GONE)
                pressText.setVisibility(View.GONE)
                val first = gameArea.getPileStackBounds(2, 1, 3)
                val second = gameArea.getPileStackBounds(4, 4, 5)
                if (first != null && second != null) {
                    first.inset(-inset, -inset)
                    second.inset(-inset, -inset)
                    mask.holes = listOf(first, second)
                    // `pressIcon.width / 2` is integer division before it is added to the float
                    // coordinate.
                    val pointer = PointF(second.right + inset + pressIcon.width / 2, second.top)
                    pressIcon.translationX = pointer.x
                    pressIcon.translationY = pointer.y
                    pressIcon.rotation = -90f
                }
            } else if (i == 3) {
                mask.holes = emptyList()
                pressIcon.setVisibility(View.GONE)
                // The page change runs on the activity's scope, on the main thread, 400 ms after
                // the overlay clears.
                guideActivity.scope.launch(Dispatchers.Main) {
                    delay(400)
                    guideActivity.goToPage(1)
                }
            }
            // Indices above 3 match no branch but are still recorded, so further moves only
            // increase the counter.
            currentStep = i
        }

        gameArea.setOnReadyListener {
            // Input is enabled only after the widget reports ready, so card bounds exist before
            // step 0 reads them.
            gameArea.isEnabled = true
            moveToStep(0)
        }
        gameArea.setBeforeMoveListener() { _, move, _ ->
            move.kind == Klondike.Move.MoveType.FROM_TABLEAU
        }
        gameArea.setAfterMoveListener() { _, _, _ ->
            moveToStep(currentStep + 1)
        }
        return root
    }

}
