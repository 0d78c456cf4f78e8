package cardui

import com.galrafen.klondike.ui.KlondikeWidget

suspend fun KlondikeWidget.resetWidget() {
    resetGame(startNewGame = true, updateConstraints = true)
    // Cards stay hidden until the rebuilt constraint sets are applied.
    applyCardVisibility(hide = true)
    applyTransitionSets()
}
