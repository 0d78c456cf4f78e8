/*
 * Single click listener class that serves eleven targets. Each constructor records its target and
 * a kind code from 0 to 10, and onClick switches on that code, casts target back and runs the
 * matching action. Actions range from dismissing dialogs and finishing or starting activities to
 * opening the field settings dialog with an analytics event, and a complete stock-draw move on the
 * Klondike board. kind and target are final, so every instance keeps one fixed action.
 */
package app.ui.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.ChallengeActivity;
import com.galrafen.klondike.app.ui.activities.MainActivity;
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity;
import com.galrafen.klondike.app.ui.components.StyledDialogFragment;
import com.galrafen.klondike.ui.KlondikeWidget;

import app.achievements.AchievementAdapter;
import app.dialog.FieldSettingsDialog;
import app.dialog.GameFinishedDialog;
import kotlin.jvm.functions.Function1;
import app.gc.MessageDialog;
import app.iaa.IaaDialogBase;
import app.iaa.ImageIaa;
import achievement.Achievements;
import letter.LetterDialog;
import cards.Klondike;

public final class DispatchClickListener implements View.OnClickListener {
    // Selects which target and action this listener handles.
    public final int kind;
    /**
     * Stored as Object and cast in onClick by kind; each constructor sets both fields together, so
     * the cast matches the stored type.
     */
    public final Object target;

    public DispatchClickListener(MessageDialog target) { this.kind = 0; this.target = target; }
    public DispatchClickListener(AchievementAdapter.AchievementViewHolder target) { this.kind = 1; this.target = target; }
    public DispatchClickListener(ChallengeActivity target) { this.kind = 2; this.target = target; }
    public DispatchClickListener(MainActivity target) { this.kind = 3; this.target = target; }
    public DispatchClickListener(SubscriptionActivity target) { this.kind = 4; this.target = target; }
    public DispatchClickListener(StyledDialogFragment target) { this.kind = 5; this.target = target; }
    public DispatchClickListener(Function1 target) { this.kind = 6; this.target = target; }
    public DispatchClickListener(GameFinishedDialog target) { this.kind = 7; this.target = target; }
    public DispatchClickListener(LetterDialog target) { this.kind = 8; this.target = target; }
    public DispatchClickListener(KlondikeWidget target) { this.kind = 9; this.target = target; }
    public DispatchClickListener(ImageIaa target) { this.kind = 10; this.target = target; }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                MessageDialog dialog = (MessageDialog) this.target;
                dialog.animateDismiss();
                break;
            }
            case 1: { AchievementAdapter.AchievementViewHolder holder = (AchievementAdapter.AchievementViewHolder) this.target;
                Achievements item = holder.getItem();
                // A holder with no bound item ignores the click, so the holder's callback is only
                // invoked with a non-null item.
                if (item != null) {
                    holder.getOnClick().invoke(holder, item);
                } break; }
            case 2: { ChallengeActivity activity = (ChallengeActivity) this.target;
                activity.pauseGame();
                FirebaseAnalytics analytics = activity.getAnalytics();
                Bundle bundle = new Bundle();
                // Logged once per click with an empty bundle, after the game is paused and before
                // the dialog is built.
                analytics.logEvent("challenge_field_settings_fragment", bundle);
                FieldSettingsDialog fieldSettings = new FieldSettingsDialog();
                // The dialog receives the activity as its game before it is added, so the game is
                // set by the time the dialog is shown.
                fieldSettings.setGame(activity);
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Adds the dialog with no container and no tag.
                transaction.add(fieldSettings, null);
                // commit schedules the transaction instead of running it at once, so the dialog
                // appears on a later main-thread pass.
                transaction.commit();
                break; }
            case 3: { MainActivity activity = (MainActivity) this.target;
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition when the
                // subscription screen opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                break; }
            case 4: { SubscriptionActivity activity = (SubscriptionActivity) this.target;
                activity.finish();
                break; }
            case 5: { StyledDialogFragment dialog = (StyledDialogFragment) this.target;
                // The dismiss result is set to 0 before dismissal starts, so the value is already
                // recorded when the dialog goes away.
                dialog.setDismissResult(0);
                // dismissAllowingStateLoss still dismisses after the host has saved its state,
                // where a plain dismiss would throw.
                dialog.dismissAllowingStateLoss();
                break; }
            case 6: { Function1 function = (Function1) this.target;
                function.invoke(view);
                break; }
            case 7: { GameFinishedDialog activity = (GameFinishedDialog) this.target;
                activity.dismissAllowingStateLoss();
                break; }
            case 8: { LetterDialog activity = (LetterDialog) this.target;
                activity.dismissAllowingStateLoss();
                break; }
            case 9: { KlondikeWidget activity = (KlondikeWidget) this.target;
                // While input is blocked the click does nothing at all: there is no draw, no sound
                // and no refresh.
                if (activity.isInputBlocked()) break;
                // With both stock and waste empty there is nothing to draw or recycle, so only the
                // invalid-move sound plays. For example, stock 0 with an empty waste plays the
                // sound, while stock 0 with a three-card waste falls through to drawFromStock.
                if (activity.game.getStockSize() == 0 && activity.game.getWaste().isEmpty()) {
                    activity.playSound(activity.getInvalidMoveSoundId());
                    break;
                }
                // Draws one card, or recycles the waste when the stock is empty; true when a card
                // was drawn, which tells refreshWaste to show the new waste top.
                boolean dealt = activity.game.drawFromStock();
                KlondikeWidget.MoveKind moveKind = KlondikeWidget.MoveKind.CLICK;
                // confirmMove runs after drawFromStock has already changed the game; when it
                // returns false, the waste refresh, the move sound, the transitions and the
                // notification are all skipped.
                if (!activity.confirmMove(moveKind)) break;
                activity.refreshWaste(dealt);
                // The last move may be null, in which case no move sound is played.
                Klondike.Move move = activity.game.peekLastMove();
                if (move != null) {
                    activity.playMoveSound(move);
                }
                // Transitions are applied first, then possible moves are recomputed, and then
                // listeners are notified with the same CLICK kind that was passed to confirmMove.
                activity.applyTransitionSets();
                activity.updatePossibleMoves();
                activity.notifyAfterMove(moveKind);
                break; }
            // Kind 10, and any value not matched above, treats target as an ImageIaa.
            default: { IaaDialogBase dialog = (ImageIaa) this.target;
                dialog.dismissDialog();
            }
        }
    }
}
