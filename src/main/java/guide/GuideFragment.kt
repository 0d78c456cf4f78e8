/*
 * Runs one scripted page of the game guide: it inflates the page, loads a fixed game into a
 * KlondikeWidget and leads the player through numbered steps. Each step dims the page with a mask,
 * cuts holes over the cards or button to use, and moves a pointer icon next to them. The ready
 * listener starts step 0. The before-move listener lets through only the move the current step
 * asks for, the after-move listener moves step 0 on to step 1, and game over runs step 2, which
 * hands control back to GuideActivity. The step lambda and every listener share currentStep.
 */
package guide

import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.GuideActivity
import com.galrafen.klondike.app.ui.components.HoleMaskView
import cards.Klondike
import com.galrafen.klondike.ui.KlondikeWidget

class GuideFragment : Fragment() {
    /**
     * Set in onCreateView; the cast throws ClassCastException if the host activity is not a
     * GuideActivity.
     */
    lateinit var guideActivity: GuideActivity
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.game_guide_page_3, container, false)
        // Fails like a generated view binding when the layout lacks a view
        fun <T : View> requireChild(id: Int): T = view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val btnCheat = requireChild<Button>(R.id.guideAutoComplete)
        val game = requireChild<KlondikeWidget>(R.id.guideGameArea3)
        val mask = requireChild<HoleMaskView>(R.id.guideMask3)
        val icon = requireChild<ImageView>(R.id.guidePressIcon3)
        val help = requireChild<TextView>(R.id.guideText3)

        val layout = view as ConstraintLayout
        guideActivity = requireActivity() as GuideActivity
        game.setFieldBackground(R.drawable.background0)
        // The decoded bytes go straight to the Klondike constructor as the game this page starts
        // from; their layout is defined by Klondike.
        val bytes : ByteArray = Base64.decode(
                "AAAAAEM0FgB0ABI6NywT/1FmdGVoSFR1Z/8tPBsKKTgXNhX/DRw7GgkYBxb/HQwr//9LPf8Z/yo5"
                        + "/zSrDDYceAYSBhIFwAYSASoBNQFMBhIGEgVgBhIGEgEqBhIGEgYSBaA0tgFNBhIFQAYSBhIGEgFqAXoB"
                        + "WgFXJJk0mQx5VLkUOQXgBhIFgESaAXoBbwFuAWoUehz4JLcUWBw6FPccbv8A", Base64.DEFAULT)
        game.loadGame(Klondike(bytes))

        btnCheat.setOnClickListener(GuideClickListener(game, 0))
        // An ARGB color: alpha 0x60 (96 of 255, about 38%) over black.
        mask.backColor = 0x60000000
        // Current guide step, -1 until the game is ready
        var currentStep = -1
        // The margin is 4 dp in pixels, for example density 2.75 gives 11.0, truncated to 11; with
        // no context it falls back to 4.
        val step = {i : Int ->
            val margin : Int = context?.let { it.resources.displayMetrics.run { density * 4 } } ?.toInt() ?: 4
            when(i) {
                0 -> {
                    val text = if(isAdded) getString(R.string.guide_complete_1) else ""
                    help.text = text
                    // getPileCardBounds can return null, so each rect is used only when present;
                    // the mask and icon change only if both target rects exist.
                    val resourceRect1 = game.getPileCardBounds(0, 8)
                    val resourceRect2 = game.getPileCardBounds(3, 0)
                    val resourceRect3 = game.getPileCardBounds(4, 1)
                    resourceRect1?.let {
                        help.translationY = it.bottom
                    }
                    if(resourceRect2 != null && resourceRect3 != null) {
                        // A negative inset grows the rect by margin on every side, so a 100 px
                        // wide card with margin 11 gives a 122 px wide hole.
                        resourceRect2.inset(-margin.toFloat(), -margin.toFloat())
                        resourceRect3.inset(-margin.toFloat(), -margin.toFloat())
                        mask.holes = arrayListOf(resourceRect2, resourceRect3)
                        // The icon goes at the target card's horizontal center, margin pixels
                        // below its bottom edge.
                        val position : PointF = PointF(resourceRect3.centerX(),
                                (resourceRect3.bottom + margin))
                        icon.translationX = position.x
                        icon.translationY = position.y

                    }
                }
                1 -> {
                    val text = if(isAdded) getString(R.string.guide_complete_2) else ""
                    help.text = text
                    btnCheat.visibility = View.VISIBLE
                    // Built from the button's position and size in its parent, so the hole matches
                    // where the button is drawn.
                    val resourceRect = RectF(btnCheat.x, btnCheat.y, btnCheat.x + btnCheat.width,
                            btnCheat.y + btnCheat.height)
                    resourceRect.inset(-margin.toFloat(), -margin.toFloat())
                    mask.holes = listOf(resourceRect)
                    // The icon's bottom edge sits margin pixels above the hole, and the 180 degree
                    // rotation turns it toward the button.
                    val position = PointF((resourceRect.centerX()), (resourceRect.top - margin - icon.height))
                    icon.translationX = position.x
                    icon.translationY = position.y
                    icon.rotation = 180f
                }
                2 -> {
                    mask.holes = emptyList()
                    icon.visibility = View.GONE
                    guideActivity.onGuideComplete()
                }
            }
            currentStep = i
        }
        // Moves are enabled only once the widget reports it is ready, so the step rects come from
        // a laid-out game.
        game.setOnReadyListener {
            game.isEnabled = true
            step(START_INDEX)
        }
        // Only the move asked for by the current step is allowed
        game.setBeforeMoveListener { _, move, moveKind ->
            (currentStep == 0 && move.kind == Klondike.Move.MoveType.FROM_TABLEAU && move.from == 4)
                    || (currentStep == 1 && moveKind == KlondikeWidget.MoveKind.AUTO_COMPLETE)
        }
        // Only step 0 moves on after a move; step 1 ends through the game-over listener instead.
        game.setAfterMoveListener { _, _, _ ->
            when(currentStep) {
                0 -> step(1)
            }
        }
        // Reached when the game ends, for example after the auto-complete move allowed in step 1.
        game.setGameOverListener { step(2) }
        return layout
    }

    companion object {
        const val START_INDEX = 0

    }
}
