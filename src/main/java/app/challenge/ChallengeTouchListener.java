/*
 * Touch handling in two modes chosen by the constructor, with the same fields holding different
 * objects in each mode. Mode 0 relays a gesture to a fragment's challenge button. A down starts a
 * coroutine task, and travel of 10 pixels cancels that task and sends the button a cancel. A
 * release is forwarded to the button or, if nothing moved, clicks it. Mode 1 drags cards in a
 * KlondikeWidget. A down picks the touched card and the cards after it in its tableau pile, and
 * moves translate them. A release tries drop targets through the game rules, or counts as a click
 * if no drag began.
 */
package app.challenge;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.function.UnaryFunction;
import app.support.FlagRef;
import app.support.LongValueRef;
import app.support.ToastRef;

import cardui.CardImageView;
import cardui.ViewDistanceCollector;

import cards.Klondike;

import com.galrafen.klondike.app.ui.entry.EntryFragment;
import com.galrafen.klondike.ui.KlondikeWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import ordering.Comparators;

public final class ChallengeTouchListener implements View.OnTouchListener {
    /**
     * Picks the branch in onTouch. The first constructor sets 0 for the button relay and the
     * second sets 1, and onTouch treats any value other than 0 as card dragging. The other fields
     * are shared between the modes, so onTouch casts each one to the type its branch expects.
     */
    public final int mode;
    /**
     * In mode 0 this is an EntryFragment; in mode 1 it is a KlondikeWidget.
     */
    public final Object host;
    /**
     * In mode 0 this holds the raw screen position (a PointF) of the last down. In mode 1 it holds
     * the picked cards, as an Iterable of CardImageView.
     */
    public final ToastRef primary;
    /**
     * In mode 0 this is an AtomicBoolean: while it is true, moves and releases are forwarded to
     * the challenge button. In mode 1 it is the card view given at construction, which is dragged
     * alone when it sits on a foundation or the waste.
     */
    public final Object current;
    /**
     * In mode 0 this holds the Job launched on down, or null. In mode 1 it holds the raw screen
     * point where the press began.
     */
    public final ToastRef job;
    /**
     * In mode 0 this is the UnaryFunction applied to each event before the button receives it. In
     * mode 1 it is a LongValueRef holding the uptime in milliseconds at the press.
     */
    public final Object transform;
    /**
     * In mode 0 this is set once the finger travels 10 pixels from the down point, which
     * suppresses the click on release. In mode 1 it is set once the drag threshold or the drag
     * delay is passed.
     */
    public final FlagRef moved;

    /**
     * Builds mode 0. The holders are kept by reference, so writes made here are seen by any other
     * code holding the same objects. currentDown is also handed to the task launched on each down.
     */
    public ChallengeTouchListener(ToastRef lastPosition, FlagRef moved, ToastRef job, EntryFragment fragment, AtomicBoolean currentDown, UnaryFunction transformEvent) {
        this.mode = 0;
        this.primary = lastPosition;
        this.moved = moved;
        this.job = job;
        this.host = fragment;
        this.current = currentDown;
        this.transform = transformEvent;
    }

    /**
     * Builds mode 1 from holders that this listener fills on down and reads on move and up.
     */
    public ChallengeTouchListener(KlondikeWidget widget, ToastRef imageViews, CardImageView imageView, ToastRef start, LongValueRef startTime, FlagRef dragged) {
        this.mode = 1;
        this.host = widget;
        this.primary = imageViews;
        this.current = imageView;
        this.job = start;
        this.transform = startTime;
        this.moved = dragged;
    }

    /**
     * Mode 1 as KlondikeWidget creates it, with Kotlin Ref holders. They are used by this listener
     * only, so their starting values are copied into the listener's own holders.
     */
    public ChallengeTouchListener(KlondikeWidget widget, Ref.ObjectRef imageViews, CardImageView imageView, Ref.ObjectRef start, Ref.LongRef startTime, Ref.BooleanRef dragged) {
        this(widget, new ToastRef(imageViews.element), imageView, new ToastRef(start.element), new LongValueRef(startTime.element), new FlagRef(dragged.element));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Mode 0 always returns false, so the view still runs its own handling of every event.
        // Mode 1 always returns true, which consumes the event.
        switch (mode) {
            case 0: {
                ToastRef lastPosition = this.primary;
                FlagRef moved = this.moved;
                ToastRef job = this.job;
                EntryFragment host = (EntryFragment) this.host;
                AtomicBoolean current = (AtomicBoolean) this.current;
                UnaryFunction transform = (UnaryFunction) this.transform;
                // These checks throw if any field is null, before any state changes.
                Intrinsics.checkNotNullParameter(lastPosition, "$lastPosition");
                Intrinsics.checkNotNullParameter(moved, "$moved");
                Intrinsics.checkNotNullParameter(job, "$job");
                Intrinsics.checkNotNullParameter(host, "this$0");
                Intrinsics.checkNotNullParameter(current, "$currentDown");
                Intrinsics.checkNotNullParameter(transform, "$transformEvent");
                int action = event.getAction();
                // The branches nest on the action. Down is handled in the final else, and move in
                // the innermost block. Up and cancel both reach the shared release code after it,
                // and any other action returns with no effect.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Raw coordinates are compared with the raw down point, so both values
                            // are in the same screen space.
                            PointF s1 = new PointF(event.getRawX(), event.getRawY());
                            PointF origin = (PointF) lastPosition.value;

                            PointF y1 = new PointF(s1.x, s1.y);
                            y1.offset(-origin.x, -origin.y);

                            // Example: a down at (100, 100) and a move to (106, 108) give an
                            // offset of (6, 8) with length 10. That reaches the threshold, so the
                            // gesture becomes a scroll. Later moves past the threshold find the
                            // job null and the flag already false, so they only set moved again.
                            if (y1.length() >= 10.0f) {
                                Job a = (Job) job.value;
                                if (a != null) {
                                    a.cancel(null);
                                }

                                moved.value = true;
                                job.value = null;
                                // getAndSet makes the cancel reach the button only once. The event
                                // is rewritten to cancel in place, so the button leaves its
                                // pressed state.
                                if (current.getAndSet(false)) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    // The caller's event object now carries ACTION_CANCEL and this
                                    // method returns false. The view's own onTouchEvent therefore
                                    // also receives this event as a cancel.
                                    ImageButton imageButton = host.challengeButton;
                                    // If the fragment has not set challengeButton yet, the throw
                                    // call raises UninitializedPropertyAccessException. The same
                                    // guard repeats at each access below.
                                    if (imageButton == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("challengeButton");
                                        throw null;
                                    }
                                    imageButton.onTouchEvent((MotionEvent) transform.apply(event));
                                }
                            }
                            // After a threshold crossing the flag is false. So this forwards to
                            // the button only those moves that stay within 10 pixels while the
                            // flag is set.
                            if (current.get()) {
                                ImageButton imageButton2 = host.challengeButton;
                                if (imageButton2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("challengeButton");
                                    throw null;
                                }
                                imageButton2.onTouchEvent((MotionEvent) transform.apply(event));
                            }
                            return false;
                        } else if (action != MotionEvent.ACTION_CANCEL) {
                            return false;
                        }
                    }
                    // This is the release path for both up and cancel. The task from down is
                    // cancelled and cleared whichever way the gesture ends, so no job from this
                    // gesture stays stored.
                    Job a2 = (Job) job.value;
                    if (a2 != null) {
                        a2.cancel(null);
                    }

                    job.value = null;

                    // If the button was following the gesture, it receives this transformed up or
                    // cancel. Otherwise an up with no scroll becomes one performClick on the
                    // button, and a cancel does nothing. Example: a down and an up 3 pixels apart,
                    // with the flag false, give one click.
                    if (current.getAndSet(false)) {
                        ImageButton imageButton3 = host.challengeButton;
                        if (imageButton3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("challengeButton");
                            throw null;
                        }
                        imageButton3.onTouchEvent((MotionEvent) transform.apply(event));
                    } else if (!moved.value) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageButton imageButton4 = host.challengeButton;
                            if (imageButton4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("challengeButton");
                                throw null;
                            }
                            imageButton4.performClick();
                        }
                    }
                    // Cleared so the next gesture starts unscrolled; the down branch also clears
                    // it.
                    moved.value = false;
                } else {
                    // Stores the origin for the 10-pixel test on later moves.
                    lastPosition.value = new PointF(event.getRawX(), event.getRawY());
                    moved.value = false;
                    // Launches ScrollPropagateTask on the main dispatcher in the fragment's scope.
                    // It receives the currentDown flag, the fragment, the transform and this down
                    // event. Its Job is kept so that a move, up or cancel can cancel it.
                    job.value = BuildersKt.launch(host.getScope(), Dispatchers.getMain(), CoroutineStart.DEFAULT, new ScrollPropagateTask(current, host, transform, event, null));
                }
                return false;
            }
            // Any mode other than 0 handles card dragging in a KlondikeWidget.
            default: {
                KlondikeWidget widget = (KlondikeWidget) this.host;
                ToastRef imageViews = this.primary;
                CardImageView imageView = (CardImageView) this.current;
                ToastRef start = this.job;
                LongValueRef startTime = (LongValueRef) this.transform;
                FlagRef dragged = this.moved;
                Intrinsics.checkNotNullParameter(widget, "this$0");
                Intrinsics.checkNotNullParameter(imageViews, "$imageViews");
                Intrinsics.checkNotNullParameter(imageView, "$imageView");
                Intrinsics.checkNotNullParameter(start, "$start");
                Intrinsics.checkNotNullParameter(startTime, "$startTime");
                Intrinsics.checkNotNullParameter(dragged, "$dragged");
                // transitionListener must be set before the first touch, or the guard below
                // throws.
                KlondikeWidget.TransitionHandler transitionListener = widget.transitionListener;
                if (transitionListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("transitionListener");
                    throw null;
                }
                // While a transition is active or the widget is disabled, every event is consumed
                // and ignored. So no drag can start or advance during that time.
                if (!transitionListener.getActive() && widget.isEnabled()) {
                    // The touched view's id is looked up among the widget's card positions. A view
                    // with no entry has its events consumed with no effect.
                    Pair<Integer, Integer> position = widget.getCardPositions().get(view.getId());
                    if (position != null) {
                        // Negative pile indices denote foundations (-index - 1); -5 denotes the waste
                        int srcPile = position.getFirst();
                        int srcIndex = position.getSecond();
                        // Once a card is touched, the parent is asked not to intercept the rest of
                        // the gesture.
                        widget.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // dragging lives on the widget, so every listener built for that
                            // widget shares it. A second down during a drag is ignored, and the
                            // running drag keeps its cards and start point.
                            if (!widget.dragging) {
                                Iterable iterable;
                                // Foundation and waste cards move alone. A tableau card takes
                                // every card from srcIndex to the end of its pile. Example: in a
                                // pile of 5 cards, touching index 2 picks indices 2, 3 and 4.
                                if (srcPile < 0) {
                                    iterable = CollectionsKt.listOf(imageView);
                                } else {
                                    // until excludes its upper bound, so the range ends at the
                                    // pile's last card.
                                    IntRange range = RangesKt.until(srcIndex, widget.piles.get(srcPile).size());
                                    ArrayList<CardImageView> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                                    Iterator iterator = range.iterator();
                                    while (iterator.hasNext()) {
                                        int index = ((IntIterator) iterator).nextInt();
                                        Object card = widget.piles.get(srcPile).get(index);
                                        Intrinsics.checkNotNullExpressionValue(card, "piles[srcPile][it]");
                                        list.add((CardImageView) card);
                                    }
                                    iterable = list;
                                }
                                imageViews.value = iterable;
                                for (CardImageView card : (Iterable<CardImageView>) iterable) {
                                    // Raising translationZ draws the picked cards above their
                                    // siblings while they move.
                                    card.setTranslationZ(32.0F);
                                }
                                // The start point and time feed the threshold and delay tests on
                                // later moves. dragged starts false, so a quick tap stays a click.
                                start.value = new PointF(event.getRawX(), event.getRawY());
                                startTime.value = SystemClock.uptimeMillis();
                                dragged.value = false;
                                widget.dragging = true;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // The offset from the start point is applied as a translation, so the
                            // cards follow the finger while their layout positions stay unchanged.
                            PointF touchPoint = new PointF(event.getRawX(), event.getRawY());
                            PointF origin = (PointF) start.value;
                            PointF offset = new PointF(touchPoint.x, touchPoint.y);
                            offset.offset(-origin.x, -origin.y);
                            // A drag begins once the finger has moved dragThreshold pixels (>=),
                            // or more than dragDelay milliseconds have passed (>). dragged is not
                            // cleared again until the next down. Example: with a threshold of 20
                            // and a delay of 300, a finger still within 20 pixels after 301 ms
                            // starts the drag.
                            if (offset.length() >= widget.dragThreshold || SystemClock.uptimeMillis() - startTime.value > widget.dragDelay) {
                                dragged.value = true;
                            }
                            if (dragged.value) {
                                // Every picked card gets the same offset, so a stack keeps its
                                // shape while moving.
                                Iterator iterator = ((Iterable) imageViews.value).iterator();
                                while (iterator.hasNext()) {
                                    View cardView = (CardImageView) iterator.next();
                                    Intrinsics.checkNotNullParameter(cardView, "<this>");
                                    cardView.setTranslationX(offset.x);
                                    cardView.setTranslationY(offset.y);
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A release after a drag searches for a drop target. A release with no
                            // drag falls through to the click path below.
                            if (dragged.value) {
                                ArrayList list = new ArrayList<>();
                                // The collector is called once for each possible target, with that
                                // target's destination index, and it fills list. The entries are
                                // read below as Pairs whose second value is the destination index.
                                ViewDistanceCollector collector = new ViewDistanceCollector(view, srcPile, list);
                                Iterator<ArrayList<CardImageView>> iterator = widget.piles.iterator();
                                int pileIndex = 0;
                                while (iterator.hasNext()) {
                                    Object next = iterator.next();
                                    int nextIndex = pileIndex + 1;
                                    // Guards the index counter against int overflow.
                                    if (pileIndex < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }
                                    ArrayList pile = (ArrayList) next;
                                    Object target;
                                    // An empty tableau pile is represented by its base view, a
                                    // non-empty one by its top card. pileBases needs one view per
                                    // pile, indexed like piles.
                                    if (pile.isEmpty()) {
                                        List<CardImageView> pileBases = widget.pileBases;
                                        if (pileBases == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("pileBases");
                                            throw null;
                                        }
                                        target = pileBases.get(pileIndex);
                                    } else {
                                        target = CollectionsKt.lastOrNull(pile);
                                        Intrinsics.checkNotNull(target);
                                    }
                                    collector.invoke((CardImageView) target, pileIndex);
                                    pileIndex = nextIndex;
                                }
                                // Foundations are offered as -1, -2 and so on, which matches the
                                // negative encoding used for sources.
                                Iterable foundations = widget.foundationViews;
                                if (foundations == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("foundationViews");
                                    throw null;
                                }
                                int foundationIndex = 0;
                                for (Object foundation : foundations) {
                                    int nextIndex = foundationIndex + 1;
                                    if (foundationIndex < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }
                                    collector.invoke((CardImageView) foundation, -foundationIndex - 1);
                                    foundationIndex = nextIndex;
                                }
                                // Sorting with Comparators.BY_DISTANCE sets the order in which the
                                // loop below tries the candidates.
                                CollectionsKt.sortWith(list, Comparators.BY_DISTANCE);
                                // The picked cards return to their layout positions and normal
                                // elevation before any move is tried, whatever the outcome.
                                Iterator resetIterator = ((Iterable) imageViews.value).iterator();
                                while (resetIterator.hasNext()) {
                                    ImageView cardView = (CardImageView) resetIterator.next();
                                    cardView.setTranslationX(0.0F);
                                    cardView.setTranslationY(0.0F);
                                    cardView.setTranslationZ(0.0F);
                                }
                                // Try the drop targets nearest first until one accepts the move
                                Iterator candidates = list.iterator();
                                int accepted;
                                while (true) {
                                    if (candidates.hasNext()) {
                                        int dstPile = ((Number) ((Pair) candidates.next()).getSecond()).intValue();
                                        KlondikeWidget.MoveKind moveType = KlondikeWidget.MoveKind.DRAG;
                                        // game.moveToFoundation receives -1 when the card comes
                                        // from the waste, and the tableau pile index otherwise.
                                        int source = -1;
                                        Boolean result;
                                        // result TRUE means the move was made, and FALSE means the
                                        // rules reject this target so the next one is tried. null
                                        // means confirmMove refused, which ends the search as not
                                        // accepted.
                                        attempt: {
                                            // Example: a dstPile of -3 selects foundation 2.
                                            if (dstPile < 0) {
                                                int foundation = -dstPile - 1;
                                                // This is a foundation-to-foundation move. -5 is
                                                // excluded here because the waste is also negative.
                                                if (srcPile < 0 && srcPile != -5) {
                                                    if (!widget.game.moveBetweenFoundations(-srcPile - 1, foundation)) {
                                                        result = Boolean.FALSE;
                                                        break attempt;
                                                    }
                                                } else {
                                                    // Only the top card of a tableau pile may go to a
                                                    // foundation, and a deeper card is rejected without
                                                    // asking the game. Example: in a pile of 5 cards,
                                                    // only srcIndex 4 passes.
                                                    if (srcPile >= 0 && srcIndex != widget.piles.get(srcPile).size() - 1) {
                                                        result = Boolean.FALSE;
                                                        break attempt;
                                                    }
                                                    Klondike game = widget.game;
                                                    if (srcPile != -5) {
                                                        source = srcPile;
                                                    }
                                                    if (!game.moveToFoundation(source, foundation)) {
                                                        result = Boolean.FALSE;
                                                        break attempt;
                                                    }
                                                }
                                                // confirmMove is asked only after the game call has
                                                // returned true. The same order holds in every
                                                // branch.
                                                if (!widget.confirmMove(moveType)) {
                                                    result = null;
                                                    break attempt;
                                                }
                                                widget.moveToFoundation(srcPile, foundation);
                                            } else if (srcPile >= 0) {
                                                // A tableau-to-tableau move carries the whole stack
                                                // starting at srcIndex.
                                                if (!widget.game.moveStack(srcPile, dstPile, srcIndex)) {
                                                    result = Boolean.FALSE;
                                                    break attempt;
                                                }
                                                if (!widget.confirmMove(moveType)) {
                                                    result = null;
                                                    break attempt;
                                                }
                                                widget.moveTableauCards(srcPile, srcIndex, dstPile, false);
                                            } else if (srcPile == -5) {
                                                if (!widget.game.moveWasteToTableau(dstPile)) {
                                                    result = Boolean.FALSE;
                                                    break attempt;
                                                }
                                                if (!widget.confirmMove(moveType)) {
                                                    result = null;
                                                    break attempt;
                                                }
                                                widget.moveWasteToPile(dstPile);
                                            } else {
                                                int foundation = -srcPile - 1;
                                                if (!widget.game.moveFromFoundation(foundation, dstPile)) {
                                                    result = Boolean.FALSE;
                                                    break attempt;
                                                }
                                                if (!widget.confirmMove(moveType)) {
                                                    result = null;
                                                    break attempt;
                                                }
                                                widget.restoreFromFoundation(foundation, dstPile, false);
                                            }
                                            // Every accepted move gets the same follow-up, in this
                                            // order: source pile top, status, transitions,
                                            // possible moves, then the move notification.
                                            widget.updatePileTop(srcPile);
                                            widget.refreshStatus();
                                            widget.applyTransitionSets();
                                            widget.updatePossibleMoves();
                                            widget.notifyAfterMove(KlondikeWidget.MoveKind.DRAG);
                                            result = Boolean.TRUE;
                                        }
                                        if (result != null) {
                                            if (result) {
                                                // The win check runs only after an accepted move;
                                                // accepted then becomes 1 and the search stops.
                                                boolean outcome = widget.game.isWon();
                                                if (outcome) {
                                                    widget.checkGameOver();
                                                }
                                                accepted = 1;
                                                break;
                                            }
                                            continue;
                                        }
                                    }
                                    // Reached when the candidates run out or when confirmMove
                                    // refused; both cases count as not accepted.
                                    accepted = 0;
                                    break;
                                }
                                // The invalid-move sound and onDragFailedListener fire only if at
                                // least one target was tried, so a drop with no candidates fails
                                // silently. A confirmMove refusal also triggers them.
                                if (!list.isEmpty() && accepted == 0) {
                                    widget.playSound(widget.getInvalidMoveSoundId());
                                    Function1 listener = widget.getOnDragFailedListener();
                                    if (listener != null) {
                                        listener.invoke(widget);
                                    }
                                }
                                // Every release after a drag ends the drag, accepted or not, so
                                // the next down may start a new one.
                                widget.dragging = false;
                                return true;
                            }
                            // On a release with no drag, the cards return to rest and the touch
                            // becomes a click on the card view. Returning true keeps the view from
                            // producing a click itself.
                            Iterator iterator = ((Iterable) imageViews.value).iterator();
                            while (iterator.hasNext()) {
                                ImageView cardView = (CardImageView) iterator.next();
                                cardView.setTranslationX(0.0F);
                                cardView.setTranslationY(0.0F);
                                cardView.setTranslationZ(0.0F);
                            }
                            widget.dragging = false;
                            view.performClick();
                        }
                    }
                }
                return true;
            }
        }
    }
}
