package com.galrafen.klondike.ui

import cards.Klondike.Move

/**
 * Applies [move] to [widget]: moves from the move's source (-5 when the
 * source is negative) to its target, then updates the source.
 */
class Deal(private val move: Move, private val widget: KlondikeWidget) : () -> Unit {
    override fun invoke() {
        // Any negative source becomes -5; a null from or to throws here.
        val from = move.from!!.takeIf { it >= 0 } ?: -5
        val suit = move.to!!
        widget.moveToFoundation(from, suit)
        widget.updatePileTop(from)
    }
}
