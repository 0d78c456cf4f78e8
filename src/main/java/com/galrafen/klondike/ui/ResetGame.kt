package com.galrafen.klondike.ui

/**
 * Body of the reset job: resets the widget's current game.
 */
class ResetGame(private val widget: KlondikeWidget) {
    fun reset() {
        // Only the game is reset; nothing in the widget is updated here.
        widget.game.newGame()
    }
}
