/*
 * Routes taps on guide views: operation 0 runs the game area's forward animation, and any other
 * value animates the tapped card's move on the main dispatcher.
 */
package guide

import android.view.View

import cardui.CardImageView
import cardui.animateAndMove

import com.galrafen.klondike.ui.KlondikeWidget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuideClickListener(val gameArea: KlondikeWidget, val operation: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (operation) {
            0 -> {
                gameArea.animateForward()
            }
            else -> {
                // Any non-zero operation requires the clicked view to be a CardImageView, or the
                // cast throws.
                val card = v as CardImageView
                gameArea.scope.launch(Dispatchers.Main) {
                    gameArea.animateAndMove(card)
                }
            }
        }
    }
}
