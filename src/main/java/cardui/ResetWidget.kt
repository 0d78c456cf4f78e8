/*
 * Resets the game, hides the cards and reapplies the transition sets.
 */
package cardui

import com.galrafen.klondike.ui.KlondikeWidget

suspend fun KlondikeWidget.resetWidget() {
    resetGame(clear = true, skipFoundation = false)
    setCardVisibility(false)
    applyTransitionSets()
}
