package com.galrafen.klondike.ui

/**
 * Kinds of base images shown under the cards.
 */
enum class BaseKind {
    /**
     * Adding or reordering constants changes ordinal() and values() order.
     */
    BACK,
    DECK_BASE,
    DECK_EMPTY_BASE,
    PILE_BASE,
    FOUNDATION_BASE
}
