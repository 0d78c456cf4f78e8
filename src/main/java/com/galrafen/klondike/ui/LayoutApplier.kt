package com.galrafen.klondike.ui

import androidx.constraintlayout.widget.b_2

/**
 * Sets the layout constraints of the foundation views, the deck views and
 * the pile bases in the given constraint set.
 */
class LayoutApplier(private val widget: KlondikeWidget) : (b_2) -> Unit {
    override fun invoke(ft: b_2) {
        // Each foundation view is constrained by its position in the list.
        widget.foundationViews.forEachIndexed { i, fp ->
            widget.constrainCard(ft, fp.id, i, 0)
        }
        // Deck base and top both use index 6, differing only in the last argument.
        widget.constrainCard(ft, widget.deckBase.id, 6, 0)
        widget.constrainCard(ft, widget.deckTop.id, 6, 1)
        widget.pileBases.forEachIndexed { i, pp ->
            widget.constrainStackedCard(ft, pp.id, i, 0)
            ft.k(pp.id, -1.0f)
        }
    }
}
