package com.galrafen.klondike.ui

import androidx.constraintlayout.widget.ConstraintSet

/**
 * Sets the layout constraints of the foundation views, the deck views and
 * the pile bases in the given constraint set.
 */
class LayoutApplier(private val widget: KlondikeWidget) : (ConstraintSet) -> Unit {
    override fun invoke(ft: ConstraintSet) {
        // Each foundation view is constrained by its position in the list.
        widget.foundationViews.forEachIndexed { i, fp ->
            with(widget) { ft.constrainCard(fp.id, i, 0) }
        }
        // Deck base and top both use index 6, differing only in the last argument.
        with(widget) { ft.constrainCard(widget.deckBase.id, 6, 0) }
        with(widget) { ft.constrainCard(widget.deckTop.id, 6, 1) }
        widget.pileBases.forEachIndexed { i, pp ->
            with(widget) { ft.constrainStackedCard(pp.id, i, 0) }
            ft.setElevation(pp.id, -1.0f)
        }
    }
}
