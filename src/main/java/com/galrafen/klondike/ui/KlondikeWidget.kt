/*
 * Shows a Klondike game as card views inside a MotionLayout and animates moves between two
 * constraint sets. The `game` object holds the rules and state, and the view lists (`piles`,
 * `waste`, `foundationCards`, `foundationViews`) mirror it, with `cardPositions` mapping view ids
 * to their place. Every layout edit goes through `constrain`. Animated moves put destinations into
 * `endConstraintSet` with `getAffectedViews`, run `startTransition`, then update the view lists in
 * the handler's `onEnd` and recapture both sets with `applyTransitionSets`. `onFinishInflate` must
 * run before `onLayout`: the first creates the views and the scene, the second sizes the cards,
 * deals from the game and plays the first transition, whose end fires the ready listener.
 */
package com.galrafen.klondike.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.media.SoundPool
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionScene
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import cardui.CardImageView
import cards.Card
import cards.Klondike
import cards.Klondike.Move.MoveType
import cards.Rank
import guide.GuideClickListener as CardClickListener
import app.ui.listeners.DispatchClickListener as DeckClickListener
import app.challenge.ChallengeTouchListener as CardDragListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * A compound view that handles most of the work in putting together a Klondike game.
 *
 * Animations are implemented as transitions between two `ConstraintSets`.
 */
@Suppress("ViewConstructor")
class KlondikeWidget(context: Context, attrs: AttributeSet) : MotionLayout(context, attrs) {
    /**
     * Checked by `playSound`, so no sound plays until this is set to true.
     */
    var soundOn = false
    var onReadyListener: ((KlondikeWidget) -> Unit)? = null
        private set
    /**
     * Returning false rejects a move. A missing listener counts as accepting, since `confirmMove`
     * compares the result with `!= false`.
     */
    private var beforeMoveListener: ((KlondikeWidget, Klondike.Move, MoveKind) -> Boolean)? = null
    private var afterMoveListener: ((KlondikeWidget, Klondike.Move, MoveKind) -> Unit)? = null
    private var afterUndoListener: ((KlondikeWidget, Klondike.Move) -> Unit)? = null
    private var gameOverListener: ((KlondikeWidget) -> Unit)? = null
    var onDragFailedListener: ((KlondikeWidget) -> Unit)? = null
        private set
    var onClickFailedListener: ((KlondikeWidget) -> Unit)? = null
        private set
    /**
     * Main-thread scope for every coroutine of the widget. It is cancelled in
     * `onDetachedFromWindow`, after which new launches on it do not run.
     */
    val scope = MainScope() + CoroutineName("KlondikeWidget")
    /**
     * Gap ratios are fractions of `cardSize`. With a 700 px width, cardSize is 100, which gives 5
     * px side insets, a 20 px top offset and a 33 px step between stacked pile cards.
     */
    private val horizontalGapRatio = 0.05
    private val verticalGapRatio = 0.2
    private val pileStepRatio = 0.33
    /**
     * Durations are in milliseconds. `forwardTransition` starts with `animationDuration`, and
     * `animateForward` switches it to `animationDurationAutoComplete`.
     */
    private val defaultAnimationDuration = 150
    var animationDuration = defaultAnimationDuration
    var animationDurationHint = 250
    var animationDurationAutoComplete = 80
    /**
     * Replaced by each `updatePossibleMoves` call with an ordered list of candidate moves, most
     * useful first.
     */
    var possibleMovesJob: Deferred<List<Klondike.Move>>? = null
    /**
     * The move the next auto-complete step applies: a foundation move when one exists, otherwise a
     * deal from the stock.
     */
    private var nextMove: Klondike.Move? = null
    /**
     * Reset to 0 whenever the possible moves are recomputed.
     */
    var hintIndex = 0
    /**
     * True when no tableau pile starts with an entry that the view draws as a back (see
     * `resetGame`), that is, when every tableau card is already shown.
     */
    var canAutoComplete = false
        private set

    /** True while a card drag (see ChallengeTouchListener mode 1) is in progress. */
    @JvmField var dragging = false
    /** Distance in px a touch must move before it becomes a drag. */
    @JvmField val dragThreshold = 10f
    /** Time in ms after which a held touch becomes a drag. */
    @JvmField val dragDelay = 300L

    /**
     * The scene's two sets. A transition animates from start to end, and `applyTransitionSets`
     * resets both to the current layout.
     */
    lateinit var startConstraintSet: ConstraintSet
    lateinit var endConstraintSet: ConstraintSet
    lateinit var forwardTransition: MotionScene.Transition
    lateinit var transitionListener: TransitionHandler

    /** The game instance for this view. */
    @JvmField val game = Klondike()
    /**
     * The view beneath each foundation's top card. It shows the card one rank lower, or the empty
     * foundation base.
     */
    lateinit var foundationViews: MutableList<CardImageView>
    /**
     * Top card view of each of the four foundations, or null when that foundation is empty.
     */
    private val foundationCards = MutableList<CardImageView?>(4) { null }
    /**
     * Seven placeholder views marking the empty tableau columns; stacked cards are placed relative
     * to the deck row, not to these.
     */
    lateinit var pileBases: List<CardImageView>
    lateinit var deckTop: CardImageView
    lateinit var deckBase: CardImageView
    @JvmField // read as a field by app.challenge.ChallengeTouchListener (Java)
    val piles = MutableList(7) { arrayListOf<CardImageView>() }
    /**
     * At most three views, oldest first. Only the last one holds listeners and has an entry in
     * `cardPositions`.
     */
    private val waste = arrayListOf<CardImageView>()
    /**
     * Ids of the six vertical guidelines at 1/7 to 6/7 of the width that split the seven columns.
     */
    private lateinit var guidelineIds: List<Int>
    /**
     * One (start, end) guideline pair for each of the three waste slots.
     */
    private lateinit var wasteGuidelines: List<Pair<Guideline, Guideline>>
    private lateinit var background: ImageView
    /**
     * Set to width / 7 on the first layout. The constraint helpers dereference it with `!!`, so
     * they can only run after `onLayout`.
     */
    private var cardSize: Float? = null
    private val cardMargin = 20
    /**
     * Horizontal shift between waste slots, in column widths.
     */
    private val guidelineStep = 0.25f
    /**
     * Set while `resetGame` runs; a second call during that time returns without doing anything.
     */
    private val busy = AtomicBoolean(false)
    /**
     * Blocks input through `isInputBlocked`; enabling the widget clears it.
     */
    private var inputLocked = false
    /**
     * View id to (pile, index). Piles 0..6 are tableau columns, `WASTE_PILE` with index 0 marks
     * only the top waste card, and -f - 1 marks foundation f.
     */
    val cardPositions = hashMapOf<Int, Pair<Int, Int>>()
    /**
     * Filled by the background load in `onFinishInflate`. Until then the pool is null and the ids
     * are 0.
     */
    private var soundPool: SoundPool? = null
    private var moveSoundId = 0
    var invalidMoveSoundId = 0
    private var moveToFoundationSoundId = 0
    /**
     * Stays false until the first `onLayout`. Before that, `loadGame` only sets `loadPending`, and
     * `onLayout` then deals the loaded game.
     */
    private var laidOut = false
    private var loadPending = false

    /** Mirrors the card layout horizontally and swaps the suit and rank images. */
    var mirrorLayout = false
        set(mirror) {
            // Returns early when the value is unchanged, so drawables and constraints are not
            // rebuilt for nothing.
            if (mirror == field) return
            field = mirror
            // Swaps the shared suit and rank drawable maps, which affects every CardImageView.
            if (mirror) {
                CardImageView.suitDrawableMap = CardImageView.suitResourcesMap.second
                CardImageView.weightDrawableMap = CardImageView.weightResourcesMap.second
            } else {
                CardImageView.suitDrawableMap = CardImageView.suitResourcesMap.first
                CardImageView.weightDrawableMap = CardImageView.weightResourcesMap.first
            }
            // Unmirrored slot 0 spans (13/3)/7 ≈ 0.619 to (16/3)/7 ≈ 0.762 of the width, and later
            // slots move right by 0.25/7. Mirrored slot 0 spans (5/3)/7 ≈ 0.238 to (8/3)/7 ≈
            // 0.381, and slot 1 starts at (−0.25 + 5/3)/7 ≈ 0.202, so the fan grows leftwards.
            val finalStart = if (mirror) 5f else 13f
            val finalEnd = if (mirror) -1 else 1
            wasteGuidelines.forEachIndexed { index, (gStart, gEnd) ->
                gStart.setGuidelinePercent(
                    (guidelineStep * (finalEnd * index) + finalStart / 3f) / 7f
                )
                gEnd.setGuidelinePercent(
                    ((finalEnd * index) * guidelineStep + (finalStart + 3f) / 3f) / 7f
                )
            }
            // Redraws the views so they pick up the swapped maps.
            waste.forEach {
                it.updateDrawable()
            }
            foundationCards.forEach { it?.updateDrawable() }
            foundationViews.forEach { it.updateDrawable() }
            piles.forEach { list ->
                list.forEach {
                    it.updateDrawable()
                }
            }
            // Before the first layout `cardSize` is null and the constraint helpers would fail.
            // `onLayout` later places everything using the current flag.
            if (!laidOut) return
            // `constrainHorizontal` reads `mirrorLayout`, so re-running it flips the columns.
            // Waste cards need no change because their guidelines were moved above.
            constrain {
                foundationCards.forEachIndexed { index, view -> view?.also { constrainHorizontal(it.id, index) } }
                foundationViews.forEachIndexed { index, view -> constrainHorizontal(view.id, index) }
                constrainHorizontal(deckBase.id, 6)
                constrainHorizontal(deckTop.id, 6)
                pileBases.forEachIndexed { index, view -> constrainHorizontal(view.id, index) }
                piles.forEachIndexed { index, cards ->
                    cards.forEach {
                        card -> constrainHorizontal(card.id, index)
                    }
                }
            }
            // Recaptures the mirrored layout so the next transition does not animate back to the
            // old columns.
            applyTransitionSets()
        }

    /** The way a card move was started. */
    enum class MoveKind {
        CLICK, DRAG, AUTO_COMPLETE
    }

    /** True if input to the view is blocked at the moment. */
    val isInputBlocked:
            Boolean get() = inputLocked || transitionListener.active || !isEnabled || busy.get()

    /**
     * Bounds of `deckBase` from its x and y in this widget's coordinates.
     */
    val deckRect: RectF
        get() = RectF(deckBase.x, deckBase.y, deckBase.x + deckBase.width, deckBase.y + deckBase.height)

    /**
     * Watches for transition state changes and
     * runs [onEnd] once the transition has completed.
     */
    class TransitionHandler(
        val widget: MotionLayout,
        val transition: MotionScene.Transition,
        val scope: CoroutineScope
    ) : MotionLayout.TransitionListener {
        // Run once by `finish` after each transition. Callers set it before `startTransition`.
        var onEnd: (() -> Unit)? = null
        // Read by `isInputBlocked` while an animation or an auto-complete chain runs.
        var active = false
        var timeoutJob: Job? = null
        // Auto-complete sets this to false so `active` stays true between chained steps.
        var resetActiveOnEnd = true
        // Both the completion callback and the timeout job in `startTransition` call `finish`.
        // This flag makes only the first call act.
        val finished = AtomicBoolean(false)

        /** Resets the transition and runs [onEnd]; only the first call per transition has an effect. */
        val finish: () -> Unit = {
            if (!finished.getAndSet(true)) {
                // Returns to the start state at progress 0, so the next `startTransition` begins
                // from the start set again.
                widget.setTransition(transition.startConstraintSetId, transition.endConstraintSetId)
                widget.progress = 0f
                onEnd?.invoke()
                // Cleared only after `onEnd`, so input stays blocked while `onEnd` rearranges
                // views.
                if (resetActiveOnEnd) active = false
            }
        }

        override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
            // Drops the timeout so it does not fire after completion.
            timeoutJob?.cancel()
            timeoutJob = null
            finish()
        }

        override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
        }

        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        }

        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        }
    }

    /**
     * Changes only foundation top cards and tableau views, and does it without animation; waste,
     * deck and base views keep their visibility.
     */
    fun setCardVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        constrain {
            foundationCards.filterNotNull().forEach { card -> setVisibility(card.id, visibility) }
            piles.flatten().forEach { card -> setVisibility(card.id, visibility) }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setDraggable(cardView: CardImageView) {
        val touch = Ref.ObjectRef<PointF>().apply { element = PointF() }
        val moved = Ref.BooleanRef()
        val draggedViews = Ref.ObjectRef<List<CardImageView>>().apply { element = emptyList() }
        val downTime = Ref.LongRef().apply { element = SystemClock.uptimeMillis() }
        cardView.setOnClickListener(CardClickListener(this, 1))
        cardView.setOnTouchListener(
            CardDragListener(this, draggedViews, cardView, touch, downTime, moved)
        )
    }

    /**
     * Clones the live layout so that only the edits in the block change, then applies the result
     * at once without animation. The transition sets are not updated; call `applyTransitionSets`
     * afterwards.
     */
    fun constrain(constrain: (ConstraintSet.() -> Unit)) {
        val set = ConstraintSet()
        set.clone(this)
        constrain(set)
        set.applyTo(this)
    }

    /**
     * Returns true only when auto-complete starts; it returns false when input is blocked or
     * `canAutoComplete` is false.
     */
    fun animateForward(): Boolean {
        if (isInputBlocked) return false
        return if (canAutoComplete) {
            forwardTransition.duration = animationDurationAutoComplete
            transitionListener.active = true
            // Keeps `active` true through the whole chain, so input stays blocked until
            // `continueAutoComplete` ends it.
            transitionListener.resetActiveOnEnd = false
            continueAutoComplete()
            true
        } else false
    }

    /**
     * Each step applies `nextMove` to the game, sends the affected views to their targets in the
     * end set and animates. `onEnd` then calls this again, until the game is won or a move is
     * rejected.
     */
    fun continueAutoComplete() {
        if (game.isWon()) {
            checkGameOver()
            transitionListener.active = false
            return
        }
        // `nextMove` falls back to a deal, so it is non-null after any `updatePossibleMoves` call.
        val move = nextMove ?: throw RuntimeException("Should not happen")
        // The return value is handed to `refreshWaste`, where false clears the waste views.
        val dealt = game.applyMove(move)
        // A rejected move has already been undone in the game, so nothing is animated and input
        // is free again.
        if (!confirmMove(MoveKind.AUTO_COMPLETE)) {
            transitionListener.active = false
            return
        }
        playMoveSound(move)
        // Works out the next step's move now, while this one animates.
        updatePossibleMoves()
        notifyAfterMove(MoveKind.AUTO_COMPLETE)
        // View list changes wait until the animation ends, because `getAffectedViews` reads the
        // current lists, for example the last view of a pile.
        val updateView: () -> Unit = if (move.kind == MoveType.TO_FOUNDATION) {
            {
                // Negative sources, such as −1 from the `-1..6` scan in `updatePossibleMoves`,
                // become `WASTE_PILE` for the view helpers.
                moveToFoundation(if (move.from!! >= 0) move.from!! else WASTE_PILE, move.to!!)
                // `updatePileTop` ignores negative piles, so a move from the waste reveals
                // nothing.
                updatePileTop(move.from!!)
            }
        } else {
            { refreshWaste(dealt) }
        }
        // During the animation the moving cards keep their elevation at the start and get
        // translationZ 128 at the end, so they pass over other cards.
        getAffectedViews(move).forEach { card ->
            startConstraintSet.setElevation(card.id, card.elevation)
            endConstraintSet.setTranslationZ(card.id, 128f)
        }
        // Reapplies the start set to drop the temporary end constraints, updates the lists,
        // recaptures both sets and starts the next step.
        transitionListener.onEnd = {
            startConstraintSet.applyTo(this)
            updateView()
            applyTransitionSets()
            transitionListener.onEnd = null
            continueAutoComplete()
        }
        startTransition()
    }

    /**
     * Can fire more than once for one won game, because `resetGame` and auto-complete both call
     * it.
     */
    fun checkGameOver() {
        if (game.isWon()) gameOverListener?.invoke(this)
    }

    /** Shows the card of a pile's top view if it is still face down. */
    fun updatePileTop(pile: Int) {
        if (pile < 0) return
        val views = piles[pile]
        // A view whose card is null is drawn as a card back.
        if (views.isNotEmpty() && views.last().card == null) {
            val cards = synchronized(game) {
                game.tableau[pile].map { if (it.faceUp) null else it.card }
            }
            // The value is null if the game still marks that entry hidden, and then the view stays
            // a back.
            views.last().setCard(cards.last())
            // The revealed top card now answers to clicks and drags.
            setDraggable(views.lastOrNull()!!)
        }
    }

    /**
     * Called on undo when the move had revealed this card. It turns the card into a back and
     * removes its listeners. Throws on an empty pile.
     */
    fun hideTopCard(pile: Int) {
        piles[pile].lastOrNull()!!.apply {
            setCard(BaseKind.BACK)
            setOnClickListener(null)
            setOnTouchListener(null)
        }
    }

    /**
     * With dealt false, the waste views are removed. Otherwise the game's top waste card is dealt
     * into the views.
     */
    fun refreshWaste(dealt: Boolean) {
        if (!dealt) {
            waste.apply {
                if (isNotEmpty()) {
                    // Only the top waste view is listed in `cardPositions`.
                    cardPositions.remove(last().id)
                }
                forEach { removeView(it) }
                clear()
            }
        } else {
            // Passing null deals the game's current top waste card.
            dealToWaste(null)
        }
        updateDeckVisibility()
    }

    /**
     * Null for an index outside 0..3.
     */
    fun getFoundationBounds(index: Int): RectF? =
        foundationViews.getOrNull(index)?.let { base ->
            RectF(base.x, base.y, base.x + base.width, base.y + base.height)
        }

    /**
     * Bounds come from the pile base moved down by the stack step, without checking the pile's
     * length. With cardSize 100 and position 3, the offset is 99 px.
     */
    fun getPileCardBounds(pile: Int, position: Int): RectF? =
        pileBases.getOrNull(pile)?.let { base ->
            RectF(base.x, base.y, base.x + base.width, base.y + base.height).apply {
                offset(0f, (cardSize!! * pileStepRatio * position).toFloat())
            }
        }

    /**
     * The top edge moves down by `from` steps and the bottom edge grows by `to - from` steps. With
     * cardSize 100, from 2 and to 5, the top moves 66 px down and the height grows by 99 px.
     */
    fun getPileStackBounds(pile: Int, from: Int, to: Int): RectF? =
        pileBases.getOrNull(pile)?.let { base ->
            RectF(
                base.x,
                base.y,
                base.x + base.width,
                base.y + base.height
            ).apply {
                offset(0f, (cardSize!! * pileStepRatio * from).toFloat())
                bottom += (cardSize!! * pileStepRatio * (to - from)).toFloat()
            }
        }

    fun getWasteBounds(index: Int): RectF? =
        waste.getOrNull(index)?.let {
            RectF(it.x, it.y, it.x + it.width, it.y + it.height)
        }

    /** Columns 0 and 7 are the parent's edges; the others are guidelines. */
    fun getGuidelineId(column: Int) =
        if (column == 0 || column == 7) 0 else guidelineIds[column - 1]

    /**
     * Shows the cards that `resetGame` left hidden and makes the new layout the base for the next
     * transition.
     */
    fun resetStateAfterDeal() {
        setCardVisibility(true)
        applyTransitionSets()
    }

    /**
     * Asks the before-move listener to confirm the last move.
     * A rejected move is undone.
     */
    fun confirmMove(kind: MoveKind): Boolean {
        // With no move to check, the result is true and nothing is undone.
        val lastMove = game.peekLastMove() ?: return true
        val success = beforeMoveListener?.invoke(this, lastMove, kind) != false
        if (!success) game.undo(false)
        return success
    }

    /** Plays the sound of the last move, after a drag that the card drag listener made. */
    fun refreshStatus() {
        game.peekLastMove()?.let { playMoveSound(it) }
    }

    /**
     * Passes the game's most recent move, so call this after the move has been applied.
     */
    fun notifyAfterMove(kind: MoveKind) {
        game.peekLastMove()?.also {
            afterMoveListener?.invoke(this, it, kind)
        }
    }

    /**
     * Copies the state through its serialized form rather than keeping `newGame`.
     */
    fun loadGame(newGame: Klondike) {
        game.loadState(newGame.serialize())
        updatePossibleMoves()
        if (laidOut) {
            // Rebuilds the views only once they can be laid out; otherwise `onLayout` deals the
            // pending state.
            scope.launch(Dispatchers.Main) {
                resetGame(clear = true, skipFoundation = false)
                resetStateAfterDeal()
            }
        } else {
            loadPending = true
        }
    }

    /**
     * Reverses a move to a foundation. The top card goes back to a pile or the waste, the view
     * below becomes the new top card, and a fresh base shows one rank lower. Example: top 5♥ over
     * 4♥ leaves 4♥ on top over a base showing 3♥; if the view below shows an ace, the new base is
     * the empty foundation.
     */
    fun restoreFromFoundation(fromPile: Int, toPile: Int, undo: Boolean) {
        val card = foundationCards[fromPile] ?: return
        val below = foundationViews[fromPile]
        val belowCard = below.card
        // The view below shows the bare base, so the foundation becomes empty.
        if (belowCard == null) {
            foundationCards[fromPile] = null
        } else {
            foundationCards[fromPile] = below
            setDraggable(below)
            cardPositions[below.id] = -fromPile - 1 to 0
            foundationViews[fromPile] = CardImageView.create(
                this,
                if (belowCard.weight == Rank.ACE) BaseKind.FOUNDATION_BASE
                else Card(belowCard.suit, Rank.fromValue(belowCard.weight.value - 1)!!)
            )
            constrain {
                constrainCard(foundationViews[fromPile].id, fromPile, 0)
                constrainCard(below.id, fromPile, 1)
            }
        }
        if (toPile >= 0) {
            constrain {
                constrainStackedCard(card.id, toPile, piles[toPile].size)
            }
            cardPositions[card.id] = toPile to piles[toPile].size
            // On undo, the pile's current top card had been revealed by the move, so it is hidden
            // again before the restored card covers it.
            if (undo) hideTopCard(toPile)
            piles[toPile].add(card)
        } else if (toPile == WASTE_PILE) {
            // The game has already undone the move, so its top waste card is this one. The view is
            // dropped and the waste is dealt again from the game.
            removeView(card)
            dealToWaste(null)
        } else throw RuntimeException(
            "Undo: Call moveToFoundation instead"
        )
    }

    /**
     * Moves the views from `srcIndex` to the end of the source pile. Their positions continue
     * after the destination's size: with 4 cards there and 3 moving, they get 4, 5 and 6.
     */
    fun moveTableauCards(srcPile: Int, srcIndex: Int, dstPile: Int, undo: Boolean) {
        val cards = piles[srcPile].subList(srcIndex, piles[srcPile].size)
        cards.forEachIndexed { index, card ->
            val position = piles[dstPile].size + index
            constrain {
                constrainStackedCard(card.id, dstPile, position)
            }
            cardPositions[card.id] = dstPile to position
        }
        // On undo, the destination's top card had been revealed by the move and is hidden before
        // the returned cards cover it.
        if (undo) hideTopCard(dstPile)
        piles[dstPile].addAll(cards)
        // Clearing the subList removes these views from the source pile.
        cards.clear()
    }

    fun moveWasteToPile(pile: Int) {
        val wasteCard = popWaste()
        constrain {
            constrainStackedCard(wasteCard.id, pile, piles[pile].size)
        }
        cardPositions[wasteCard.id] = pile to piles[pile].size
        piles[pile].add(wasteCard)
        // Records the new top waste card at position 0.
        if (waste.isNotEmpty()) {
            cardPositions[waste.last().id] = WASTE_PILE to 0
        }
        updateDeckVisibility()
    }

    /**
     * Moves a card onto a foundation.
     *
     * Negative [fromPile] values other than the waste stand for foundation `-fromPile - 1`.
     */
    fun moveToFoundation(fromPile: Int, foundation: Int) {
        // The old top card's face moves into the base view and its own view is removed, so each
        // foundation has at most one card view above its base.
        foundationCards[foundation]?.also {
            foundationViews[foundation].setCard(it.card)
            removeView(it)
        }
        val card = when {
            fromPile >= 0 -> {
                piles[fromPile].run { removeAt(size - 1) }
            }
            fromPile == WASTE_PILE -> {
                popWaste().also { updateDeckVisibility() }
            }
            else -> {
                // Any other negative value is foundation `-fromPile - 1`, which empties that
                // foundation.
                foundationCards[-fromPile - 1]!!.also { foundationCards[-fromPile - 1] = null }
            }
        }
        foundationCards[foundation] = card
        constrain {
            // Position 1 puts the card above the base, which has elevation 0.
            constrainCard(card.id, foundation, 1)
        }
        cardPositions[card.id] = -foundation - 1 to 0
    }

    fun playMoveSound(move: Klondike.Move) {
        if (move.kind == MoveType.TO_FOUNDATION)
            playSound(moveToFoundationSoundId)
        else
            playSound(moveSoundId)
    }

    /**
     * Plays on the IO dispatcher. Nothing sounds while the pool is still loading, because
     * `soundPool` is null until then.
     */
    fun playSound(soundId: Int) {
        if (!soundOn) return
        scope.launch(Dispatchers.IO) {
            soundPool?.play(soundId, 1f, 1f, 0, 0, 1f)
        }
    }

    /**
     * Removes the top card from the waste field and returns it.
     */
    fun popWaste(): CardImageView {
        cardPositions.remove(waste.last().id)
        val wastePile = game.getWaste()
        val removed = waste.removeAt(waste.size - 1)
        // Reads the game's waste after the move. When it still holds three or more cards, the
        // third from the top is added at slot 0. Example: game waste A B C D after E left it; the
        // views go from C D E to C D and then to B C D.
        if (wastePile.size >= 3) {
            waste.add(0, CardImageView.create(this, wastePile[wastePile.size - 3]))
            // All slots are placed again because inserting at 0 moved every index.
            constrain {
                waste.forEachIndexed { index, card ->
                    constrainWasteCard(card.id, index)
                }
            }
        }
        if (waste.isNotEmpty()) {
            cardPositions[waste.last().id] = WASTE_PILE to 0
            // The new top becomes the draggable one.
            setDraggable(waste.last())
        }
        return removed
    }

    /**
     * Null deals the game's top waste card; an index deals that waste card, as `resetGame` and
     * undo do when rebuilding the fan.
     */
    fun dealToWaste(index: Int?) {
        if (waste.isNotEmpty()) cardPositions.remove(waste.last().id)
        val wasteCard = if (index == null) game.getWaste().lastOrNull()!! else game.getWaste()[index]
        // With three views already, faces shift one slot left and the newest goes into slot 2, so
        // no view is added.
        if (waste.size == 3) {
            for (i in 0..1) waste[i].setCard(waste[i + 1].card)
            waste[2].setCard(wasteCard)
        } else {
            // The old top loses its listeners so only the newest card can be dragged.
            if (waste.isNotEmpty()) {
                val top = waste.last()
                top.setOnClickListener(null)
                top.setOnTouchListener(null)
            }
            CardImageView.create(this, wasteCard).also {
                constrain {
                    constrainWasteCard(it.id, waste.size)
                }
                setDraggable(it)
                waste.add(it)
            }
        }
        cardPositions[waste.last().id] = WASTE_PILE to 0
    }

    /**
     * Makes the current layout both the start and the end, so the next transition moves only what
     * is later edited in the end set.
     */
    fun applyTransitionSets() {
        startConstraintSet.clone(this@KlondikeWidget)
        endConstraintSet.clone(this@KlondikeWidget)
    }

    /**
     * Rebuilds the views from the game. `clear` first empties the foundations, deck and waste.
     * `skipFoundation` builds only the tableau and leaves the cards hidden.
     */
    suspend fun resetGame(clear: Boolean, skipFoundation: Boolean) {
        if (busy.getAndSet(true)) return

        if (clear) {
            // When foundations are skipped, the clearing step lasts at least `animationDuration`,
            // because the job is joined below.
            val clearJob = if (skipFoundation) {
                scope.launch(Dispatchers.Default) {
                    delay(animationDuration.toLong())
                }
            } else null
            foundationViews.forEach { it.setCard(BaseKind.FOUNDATION_BASE) }
            for (f in 0..3) {
                if (foundationCards[f] != null) {
                    removeView(foundationCards[f])
                    foundationCards[f] = null
                }
            }
            deckTop.setCard(BaseKind.BACK)
            deckBase.setCard(BaseKind.BACK)
            waste.forEach {
                removeView(it)
            }
            waste.clear()
            cardPositions.clear()
            clearJob?.join()
        }
        updatePossibleMoves()
        // Hidden entries are mapped to null, which is drawn as a back, and the whole snapshot is
        // taken under the game's lock.
        val tableauCards = synchronized(game) {
            game.tableau.map { pile -> pile.map { if (it.faceUp) null else it.card } }
        }
        tableauCards.zip(piles).forEachIndexed { pileIndex, (pile, dest) ->
            if (dest.size > pile.size) {
                val extra = dest.subList(pile.size, dest.size)
                extra.forEach { removeView(it) }
                extra.clear()
            }
            // Existing views are reused and new ones created only for extra cards. Listeners are
            // removed first and added back only for shown cards.
            pile.forEachIndexed { cardIndex, card ->
                val view = if (cardIndex < dest.size) {
                    dest[cardIndex].also {
                        it.setCard(card)
                        it.setOnTouchListener(null)
                        it.setOnClickListener(null)
                    }
                } else {
                    CardImageView.create(this, card).also { dest.add(it) }
                }
                constrain {
                    constrainStackedCard(view.id, pileIndex, cardIndex)
                }
                cardPositions[view.id] = pileIndex to cardIndex
                if (card != null) setDraggable(view)
            }
        }

        if (!skipFoundation) {
            // Deals the last three waste cards, or fewer: with 5 cards the indices are 2, 3 and 4.
            for (i in max(0, game.getWaste().size - 3) until game.getWaste().size) {
                dealToWaste(i)
            }
            updateDeckVisibility()
            // Each entry is a suit and a rank value; an entry without a suit means the foundation
            // is empty.
            game.getFoundationsCopy().forEachIndexed { suitIndex, next ->
                val suit = next.first ?: return@forEachIndexed
                // The base shows the rank below the top, for example 4 under a 5. An ace keeps the
                // plain base.
                if (next.second >= 2) {
                    foundationViews[suitIndex].setCard(Card(suit, Rank.fromValue(next.second - 1)!!))
                }
                CardImageView.create(
                    this,
                    Card(suit, Rank.fromValue(next.second)!!)
                ).also { view ->
                    foundationCards[suitIndex] = view
                    constrain {
                        constrainCard(view.id, suitIndex, 1)
                    }
                    setDraggable(view)
                    cardPositions[view.id] = (-suitIndex - 1) to 0
                }
            }
            // The cards stay hidden until `resetStateAfterDeal` shows them.
            setCardVisibility(false)
            checkGameOver()
        } else {
            setCardVisibility(false)
        }
        // Rebuilds the stock's click listener on every reset.
        deckTop.setOnClickListener(DeckClickListener(this))
        applyTransitionSets()
        // Frees the guard so the next reset can run.
        busy.set(false)
    }

    /**
     * Returns the views a move affects and constrains them
     * to their destination in the end constraint set.
     */
    fun getAffectedViews(move: Klondike.Move): List<CardImageView> {
        return when (move.kind) {
            MoveType.TO_FOUNDATION -> {
                val source = if (move.from!! >= 0) piles[move.from!!] else waste
                val view = source.lastOrNull()!!
                // The foundation target is placed at position 0 here; `moveToFoundation` gives it
                // position 1 after the animation.
                endConstraintSet.constrainCard(view.id, move.to!!, 0)
                listOf(view)
            }
            MoveType.FROM_FOUNDATION -> {
                val view = foundationCards[move.from!!]!!
                endConstraintSet.constrainStackedCard(view.id, move.to!!, piles[move.to!!].size)
                listOf(view)
            }
            MoveType.FROM_TABLEAU -> {
                val pile = piles[move.from!!]
                // Everything from the move's position up to the top of the pile moves together.
                val cards = pile.subList(move.position!!, pile.size)
                cards.forEachIndexed { index, view ->
                    endConstraintSet.constrainStackedCard(view.id, move.to!!, piles[move.to!!].size + index)
                }
                // A copy is returned because the subList is a live view of the pile.
                cards.toList()
            }
            MoveType.FROM_WASTE -> {
                val view = waste.last()
                endConstraintSet.constrainStackedCard(view.id, move.to!!, piles[move.to!!].size)
                listOf(view)
            }
            MoveType.DEAL_DECK -> {
                // `revealed` comes from whether the stock has cards. True slides `deckTop` to
                // waste slot min(size, 2): slot 0 when the waste is empty, slot 2 when it holds
                // three. False slides the waste views back into the deck column.
                if (move.revealed!!) {
                    endConstraintSet.constrainWasteCard(deckTop.id, min(waste.size, 2))
                    listOf(deckTop)
                } else {
                    waste.forEachIndexed { index, view ->
                        endConstraintSet.constrainCard(view.id, 6, index)
                    }
                    waste.toList()
                }
            }
            else -> listOf()
        }
    }

    /** Stores the drawable for a base image and refreshes the views that show it. */
    fun setBaseDrawable(kind: BaseKind, resId: Int) {
        // Stored in a map shared by all CardImageViews; only the views that can show this kind are
        // redrawn.
        CardImageView.blankDrawableMap[kind] = resId
        when (kind) {
            BaseKind.BACK -> {
                piles.forEach { list -> list.forEach { it.updateDrawable() } }
                deckBase.updateDrawable()
                deckTop.updateDrawable()
            }
            BaseKind.DECK_BASE, BaseKind.DECK_EMPTY_BASE -> {
                deckBase.updateDrawable()
                deckTop.updateDrawable()
            }
            BaseKind.PILE_BASE -> pileBases.forEach { it.updateDrawable() }
            BaseKind.FOUNDATION_BASE -> foundationViews.forEach { it.updateDrawable() }
            else -> {}
        }
    }

    /**
     * With an empty stock, `deckTop` shows the empty deck base when the waste is empty too, and
     * the deck base otherwise, while `deckBase` is hidden. With one stock card `deckBase` shows
     * the deck base, and with more it shows a back.
     */
    fun updateDeckVisibility() {
        with(deckTop) {
            if (game.getStockSize() == 0) {
                setCard(if (game.getWaste().isEmpty()) BaseKind.DECK_EMPTY_BASE else BaseKind.DECK_BASE)
                deckBase.visibility = View.INVISIBLE
            } else {
                setCard(BaseKind.BACK)
                deckBase.setCard(if (game.getStockSize() > 1) BaseKind.BACK else BaseKind.DECK_BASE)
                deckBase.visibility = View.VISIBLE
            }
        }
    }

    /** Places a card in the top row at the given column. */
    fun ConstraintSet.constrainCard(
        cardId: Int,
        column: Int,
        position: Int
    ) {
        // Top-row cards sit 20% of a card's width below the parent's top.
        constrainHorizontal(cardId, column)
        connect(
            cardId,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            (cardSize!! * verticalGapRatio).toInt(),
        )
        // Elevation follows the position, so position 1 draws above the base at 0.
        setElevation(cardId, position.toFloat())
    }

    /**
     * With `mirrorLayout`, column c becomes 6 − c, so column 0 moves to 6. The start is tied to
     * column c's left line and the end to column c + 1's, both inset by 5% of the card size.
     * Column 2 at cardSize 100 spans from 2/7 to 3/7 of the width, 5 px in from each edge.
     */
    private fun ConstraintSet.constrainHorizontal(
        cardId: Int,
        rawColumn: Int,
    ) {
        val column = if (mirrorLayout) 6 - rawColumn else rawColumn
        connect(
            cardId,
            ConstraintSet.START,
            getGuidelineId(column),
            ConstraintSet.START,
            (cardSize!! * horizontalGapRatio).toInt()
        )
        val endColumn = column + 1
        // Column 7 stands for the parent, whose right edge is its END side; every other column
        // line is joined at START.
        val endSide = if (endColumn == 7) ConstraintSet.END else ConstraintSet.START
        connect(
            cardId,
            ConstraintSet.END,
            getGuidelineId(endColumn),
            endSide,
            (cardSize!! * horizontalGapRatio).toInt()
        )
    }

    /** Places a card at [stackIndex] in a tableau column, below the deck row. */
    fun ConstraintSet.constrainStackedCard(
        cardId: Int,
        column: Int,
        stackIndex: Int
    ) {
        constrainHorizontal(cardId, column)
        // The offset below the deck row is (index × 0.33 + 0.2) × cardSize. Index 3 at cardSize
        // 100 gives 119 px.
        connect(
            cardId,
            ConstraintSet.TOP,
            deckBase.id,
            ConstraintSet.BOTTOM,
            ((stackIndex * pileStepRatio + verticalGapRatio) * cardSize!!).toInt()
        )
        setElevation(cardId, stackIndex.toFloat())
    }

    /** Places a card at the given waste slot. */
    private fun ConstraintSet.constrainWasteCard(cardId: Int, position: Int) {
        // No mirroring happens here because the slot guidelines themselves move when
        // `mirrorLayout` changes.
        connect(
            cardId,
            ConstraintSet.START,
            wasteGuidelines[position].first.id,
            ConstraintSet.START,
            (cardSize!! * horizontalGapRatio).toInt(),
        )
        connect(
            cardId,
            ConstraintSet.END,
            wasteGuidelines[position].second.id,
            ConstraintSet.START,
            (cardSize!! * horizontalGapRatio).toInt(),
        )
        connect(
            cardId,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            (cardSize!! * verticalGapRatio).toInt()
        )
        // A later slot draws above an earlier one.
        setElevation(cardId, position.toFloat())
    }

    fun startTransition() {
        // The scene keeps the same ConstraintSet objects, and rebuilding makes it read their
        // edited contents.
        rebuildScene()
        val listener = transitionListener
        // Lets `finish` run once for this transition.
        listener.finished.set(false)
        // If the completion callback has not come after the duration, this job calls `finish`;
        // `finished` makes whichever comes first the only one to act.
        listener.timeoutJob = listener.scope.launch(Dispatchers.Main) {
            delay(listener.transition.duration.toLong())
            listener.finish()
        }
        transitionToEnd()
    }

    /**
     * Undoes the game's last move and changes the views straight away, without animation. Returns
     * false when input is blocked or there is nothing to undo.
     */
    fun undoMove(): Boolean {
        if (isInputBlocked) return false
        val move = game.undo(true) ?: return false
        when (move.kind) {
            MoveType.TO_FOUNDATION -> {
                // `revealed` tells the restore step to hide the pile's top card again.
                restoreFromFoundation(
                    move.to!!,
                    if (move.from!! >= 0) move.from!! else WASTE_PILE,
                    move.revealed!!
                )
            }
            MoveType.FROM_FOUNDATION -> {
                // Sends the card from tableau pile `to` back to foundation `from`.
                moveToFoundation(move.to!!, move.from!!)
            }
            MoveType.FROM_TABLEAU -> {
                // Moves the cards back to their old pile, with source and destination swapped.
                moveTableauCards(move.to!!, move.position!!, move.from!!, move.revealed!!)
            }
            MoveType.FROM_WASTE -> {
                // The card view on the pile is removed, and the game's top waste card, restored by
                // the undo, is dealt into the waste again.
                val pile = piles[move.to!!]
                cardPositions.remove(pile.last().id)
                removeView(pile.lastOrNull()!!)
                pile.removeAt(pile.size - 1)
                dealToWaste(null)
                updateDeckVisibility()
            }
            MoveType.DEAL_DECK -> {
                // A deal without `revealed` had recycled the waste. The undo has refilled the
                // game's waste, so its last three cards are dealt again.
                if (!move.revealed!!) {
                    for (i in max(0, game.getWaste().size - 3) until game.getWaste().size) {
                        dealToWaste(i)
                    }
                } else {
                    // Removes the dealt card's view from the waste.
                    removeView(popWaste())
                }
                updateDeckVisibility()
            }
            else -> {
                // Foundation to foundation
                moveToFoundation(-move.to!! - 1, move.from!!)
            }
        }
        updatePossibleMoves()
        afterUndoListener?.invoke(this, move)
        applyTransitionSets()
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        soundPool?.release()
        soundPool = null
        // After this, launches on `scope` do not run.
        scope.coroutineContext.cancel()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Input stays blocked through `isInputBlocked` until the widget is enabled again.
        isEnabled = false
        scope.launch(Dispatchers.Default) {
            // Sounds load off the main thread. `soundPool` is assigned last, so playback is
            // skipped until the ids are set.
            val pool = SoundPool.Builder().setMaxStreams(5).build()
            val loadSound: (String) -> Int = { name ->
                pool.load(context, resources.getIdentifier(name, "raw", context.packageName), 1)
            }
            invalidMoveSoundId = loadSound("invalid_move")
            moveSoundId = loadSound("move")
            moveToFoundationSoundId = loadSound("move_to_foundation")
            soundPool = pool
        }
        val createGuideline: (Float) -> Guideline = { percent ->
            Guideline(context).apply {
                id = View.generateViewId()
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply { orientation = ConstraintLayout.LayoutParams.VERTICAL }
                this@KlondikeWidget.addView(this)
                setGuidelinePercent(percent)
            }
        }
        // Guideline k sits at k/7 of the width, for k from 1 to 6.
        guidelineIds = (1..6).map { createGuideline(it.toFloat() / 7).id }
        // Slot i spans (0.25i + 13/3)/7 to (0.25i + 16/3)/7, one column wide, the same values the
        // unmirrored `mirrorLayout` setter uses.
        wasteGuidelines = (0..2).map {
            val index = it.toFloat()
            createGuideline((guidelineStep * index + 13f / 3) / 7f) to
                createGuideline((index * guidelineStep + 16f / 3) / 7f)
        }
        background = ImageView(context).apply { id = View.generateViewId() }
        background.scaleType = ImageView.ScaleType.CENTER_CROP
        background.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        addView(background)
        constrain {
            connect(background.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            connect(background.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            connect(background.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            connect(background.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            // Negative elevation keeps the background below every card.
            setElevation(background.id, -2f)
        }
        foundationViews = (0 until 4).map {
            CardImageView.create(this, BaseKind.FOUNDATION_BASE)
        }.toMutableList()
        deckBase = CardImageView.create(this, BaseKind.BACK)
        deckTop = CardImageView.create(this, BaseKind.BACK)
        setCardVisibility(false)
        pileBases = (0 until 7).map { CardImageView.create(this, BaseKind.PILE_BASE) }

        // The scene has one transition between two generated set ids, tied to the same
        // ConstraintSet objects that `applyTransitionSets` clones into later.
        val scene = MotionScene(this)
        startConstraintSet = ConstraintSet()
        endConstraintSet = ConstraintSet()
        startConstraintSet.clone(this)
        endConstraintSet.clone(this)
        forwardTransition = MotionScene.Transition(
            View.generateViewId(),
            scene,
            View.generateViewId(),
            View.generateViewId()
        )
        scene.setConstraintSet(forwardTransition.startConstraintSetId, startConstraintSet)
        scene.setConstraintSet(forwardTransition.endConstraintSetId, endConstraintSet)
        forwardTransition.duration = animationDuration
        scene.addTransition(forwardTransition)
        scene.setTransition(forwardTransition)
        setScene(scene)
        setTransition(forwardTransition)
        // The same handler instance is shared by every transition the widget runs.
        transitionListener = TransitionHandler(this, forwardTransition, scope)
        setTransitionListener(transitionListener)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the first layout sets things up; later layouts are ignored, so `cardSize` does not
        // follow size changes.
        if (laidOut) return
        // For example, a 1080 px width gives cards about 154 px wide.
        cardSize = width / 7f
        laidOut = true
        scope.launch(Dispatchers.Main) {
            val wasPending = loadPending
            if (!wasPending) {
                // Without a loaded game, only the tableau is dealt and it stays hidden.
                resetGame(clear = false, skipFoundation = true)
            } else {
                resetGame(clear = false, skipFoundation = false)
                loadPending = false
            }
            // Places the foundation bases, both deck views and the pile bases.
            constrain {
                foundationViews.forEachIndexed { index, view -> constrainCard(view.id, index, 0) }
                constrainCard(deckBase.id, 6, 0)
                constrainCard(deckTop.id, 6, 1)
                pileBases.forEachIndexed { index, view -> constrainStackedCard(view.id, index, 0) }
            }
            applyTransitionSets()
            // After the first transition, a loaded game's cards are shown, then the ready listener
            // fires.
            transitionListener.onEnd = {
                if (wasPending) resetStateAfterDeal()
                onReadyListener?.invoke(this@KlondikeWidget)
            }
            startTransition()
        }
    }

    /**
     * Builds the hint list asynchronously on the scope, and sets `nextMove` and `canAutoComplete`
     * right away. Order: foundation moves, revealing tableau moves, waste to tableau, whole piles
     * onto non-empty piles, deal, other tableau moves, foundation to tableau.
     */
    fun updatePossibleMoves() {
        possibleMovesJob = scope.async {
            synchronized(game) {
                val moves = ArrayList<Klondike.Move>()
                // Sources −1 to 6, at most one foundation target each, so the first foundation
                // that accepts a card wins.
                moves.addAll((-1..6).flatMap { from ->
                    (0..3).filter { game.canMoveToFoundation(from, it) }
                        .map { Klondike.Move(MoveType.TO_FOUNDATION, from, it, null, null) }
                        .take(1)
                })
                val tableauMoves = game.combinations(0..6, 0..6)
                    .filter { it.first != it.second }
                    .flatMap { (from, to) ->
                        game.tableau[from].withIndex()
                            .filter { !it.value.faceUp && game.canMoveStack(from, to, it.index) }
                            .map {
                                Klondike.Move(
                                    MoveType.FROM_TABLEAU, from, to, it.index,
                                    it.index > 0 && game.tableau[from][it.index - 1].faceUp
                                )
                            }
                    }
                moves.addAll(tableauMoves.filter { it.revealed!! })
                moves.addAll((0..6).filter { game.canMoveWaste(it) }
                    .map { Klondike.Move(MoveType.FROM_WASTE, null, it, null, null) })
                // Moving a whole pile onto a non-empty pile leaves its column empty.
                moves.addAll(tableauMoves.filter {
                    !it.revealed!! && it.position!! == 0 && game.tableau[it.to!!].isNotEmpty()
                })
                // A deal is always listed; `revealed` records whether the stock has cards or the
                // waste will be recycled.
                moves.add(Klondike.Move(MoveType.DEAL_DECK, null, null, null, game.stock.isNotEmpty()))
                moves.addAll(tableauMoves.filter {
                    !it.revealed!! && (it.position!! != 0 || game.tableau[it.to!!].isEmpty())
                })
                moves.addAll(game.combinations(0..3, 0..6)
                    .filter { game.canMoveFromFoundation(it.first, it.second) }
                    .map { Klondike.Move(MoveType.FROM_FOUNDATION, it.first, it.second, null, null) })
                moves.toList()
            }
        }
        // The same foundation scan as above, done at once, with a deal as the fallback.
        nextMove = synchronized(game) {
            (-1..6).firstNotNullOfOrNull { from ->
                (0..3).firstOrNull { game.canMoveToFoundation(from, it) }
                    ?.let { Klondike.Move(MoveType.TO_FOUNDATION, from, it, null, null) }
            } ?: Klondike.Move(MoveType.DEAL_DECK, null, null, null, game.stock.isNotEmpty())
        }
        hintIndex = 0
        canAutoComplete = synchronized(game) {
            game.tableau.none { it.firstOrNull()?.faceUp == true }
        }
    }

    fun setAfterMoveListener(listener: ((KlondikeWidget, Klondike.Move, MoveKind) -> Unit)?) {
        afterMoveListener = listener
    }

    fun setAfterUndoListener(listener: ((KlondikeWidget, Klondike.Move) -> Unit)?) {
        afterUndoListener = listener
    }

    /**
     * Sets a listener that is asked before a move is shown.
     * Returning false undoes the move.
     */
    fun setBeforeMoveListener(listener: ((KlondikeWidget, Klondike.Move, MoveKind) -> Boolean)?) {
        beforeMoveListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabling clears `inputLocked` and the handler's `active` flag, which unblocks input even
        // during an auto-complete chain.
        if (enabled) {
            inputLocked = false
            transitionListener.active = false
        }
    }

    fun setFieldBackground(resId: Int) {
        background.setImageResource(resId)
    }

    fun setGameOverListener(listener: ((KlondikeWidget) -> Unit)?) {
        gameOverListener = listener
    }

    fun setOnClickFailedListener(listener: ((KlondikeWidget) -> Unit)?) {
        onClickFailedListener = listener
    }

    fun setOnDragFailedListener(listener: ((KlondikeWidget) -> Unit)?) {
        onDragFailedListener = listener
    }

    /**
     * Sets a listener that is notified once the initial layout transition has finished.
     */
    fun setOnReadyListener(listener: ((KlondikeWidget) -> Unit)?) {
        onReadyListener = listener
    }

    /**
     * Foundations use −1 to −4 as pile codes, so −5 cannot be mistaken for one.
     */
    private companion object {
        /** Pile index used for the waste. */
        const val WASTE_PILE = -5
    }
}
