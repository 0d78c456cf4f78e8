/*
 * Handles a tap on a card: it finds the card's pile and index, waits for the list of possible
 * moves, and takes the first move that fits where the card sits. If no move fits, it plays the
 * invalid-move sound and notifies the click-failed listener. Otherwise it applies the move to the
 * game, confirms it, and animates it, rearranging the views in the transition's end callback.
 */
package cardui

import cards.Klondike.Move
import com.galrafen.klondike.ui.KlondikeWidget

suspend fun KlondikeWidget.animateAndMove(cardView: CardImageView) {

    // Cards with no recorded position are ignored.
    val (pile, cardIndex) = cardPositions[cardView.id] ?: return

    // A missing or cancelled moves job is restarted so that the await below has a result.
    if (possibleMovesJob == null || possibleMovesJob!!.isCancelled) {
        updatePossibleMoves()
    }

    val moves = possibleMovesJob?.await() ?: return
    // Input may have become blocked while waiting for the moves.
    if (isInputBlocked) return

    // Pile -5 is the waste, -4..-1 are the foundations
    val moveCandidates = when {
        pile == -5 -> {
            moves.filter {
                it.kind == Move.MoveType.FROM_WASTE ||
                        (it.kind == Move.MoveType.TO_FOUNDATION && it.from == -1)
            }
        }

        pile in -4..-1 -> {
            // Foundation piles map to indices by -pile - 1, so pile -1 is foundation 0 and pile -4
            // is foundation 3.
            moves.filter {
                it.kind == Move.MoveType.FROM_FOUNDATION &&
                        it.from == -pile - 1
            }
        }

        cardIndex == piles[pile].size - 1 -> {
            // A top card may also go to a foundation; since && binds before ||, any TO_FOUNDATION
            // move from this pile matches.
            moves.filter {
                it.from == pile && (
                        it.kind == Move.MoveType.FROM_TABLEAU &&
                                it.position == cardIndex || it.kind == Move.MoveType.TO_FOUNDATION
                        )
            }
        }

        else -> {
            // A card lower in the pile matches only tableau moves that start at its index.
            moves.filter {
                it.kind == Move.MoveType.FROM_TABLEAU &&
                        it.from == pile &&
                        it.position == cardIndex
            }
        }
    }

    val move = moveCandidates.firstOrNull()
    if (move == null) {
        playSound(invalidMoveSoundId)
        onClickFailedListener?.invoke(this)
        return
    }

    transitionListener.active = true
    transitionListener.resetActiveOnEnd = true
    forwardTransition.duration = animationDuration

    // The game model changes here; the views follow only in the transition's end callback.
    game.applyMove(move)

    // A refused move unlocks the input again (the lock above is otherwise cleared at the end of the animation).
    if (!confirmMove(KlondikeWidget.MoveKind.CLICK)) return run { transitionListener.active = false }
    playMoveSound(move)

    updatePossibleMoves()
    notifyAfterMove(KlondikeWidget.MoveKind.CLICK)

    // Chosen by the move's kind
    val action: () -> Unit = when (move.kind) {
        Move.MoveType.TO_FOUNDATION -> ({
            val to = move.to!!
            moveToFoundation(pile, to)
            updatePileTop(pile)
        })
        Move.MoveType.FROM_FOUNDATION -> ({
            restoreFromFoundation(-pile - 1, move.to!!, false)
        })
        Move.MoveType.FROM_TABLEAU -> ({
            moveTableauCards(pile, cardIndex, move.to!!, false)
            updatePileTop(pile)
        })
        Move.MoveType.FROM_WASTE -> ({
            moveWasteToPile(move.to!!)
        })
        else -> throw RuntimeException("Impossible")
    }

    val modifiedViews = getAffectedViews(move)

    // Affected views are raised above the others while the transition runs
    modifiedViews.forEach { view ->
        startConstraintSet.setElevation(view.id, view.elevation)
        endConstraintSet.setTranslationZ(view.id, 128f)
    }

    // Runs once: it rearranges the views, reapplies the sets, checks for game over and then clears
    // itself.
    transitionListener.onEnd = {
        startConstraintSet.applyTo(this)
        action()
        applyTransitionSets()
        checkGameOver()
        transitionListener.onEnd = null
    }

    startTransition()
}
