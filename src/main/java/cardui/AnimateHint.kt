package cardui

import com.galrafen.klondike.ui.KlondikeWidget

suspend fun KlondikeWidget.animateHint() {

    // Without a pending moves job there is no hint to show.
    val moves = possibleMovesJob?.await() ?: return

    if (isInputBlocked || moves.isEmpty()) return
    transitionListener.active = true
    transitionListener.resetActiveOnEnd = true

    forwardTransition.duration = animationDurationHint

    // Wraps the index so repeated hints cycle through all moves.
    if (hintIndex == moves.size) {
        hintIndex = 0
    }
    val move = moves[hintIndex]
    hintIndex++
    val modifiedViews = getAffectedViews(move)

    // Affected views are raised above the others while the hint plays
    modifiedViews.forEach { view ->
        startConstraintSet.setElevation(view.id, view.elevation)
        endConstraintSet.setTranslationZ(view.id, 128f)
    }

    // A hint leaves the game unchanged, so the next transition starts from the start positions
    // again.
    transitionListener.onEnd = {
        // The end set becomes a copy of the start set again
        endConstraintSet.clone(startConstraintSet)
        startConstraintSet.applyTo(this)
        transitionListener.onEnd = null
    }

    setTransition(forwardTransition.startConstraintSetId, forwardTransition.endConstraintSetId)
    startTransition()
}
