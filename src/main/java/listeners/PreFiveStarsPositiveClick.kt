package listeners

/**
 * Positive button of the pre-five-stars dialog: dismisses it and reports "positive".
 */
typealias PreFiveStarsPositiveClick = app.ui.listeners.DismissPositiveClick
