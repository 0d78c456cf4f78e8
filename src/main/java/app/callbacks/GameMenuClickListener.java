/*
 * Handles three game menu buttons with one listener keyed by action. Code 0 plays a hint
 * animation, code 1 resets the deal, and any other code opens the field settings dialog. The reset
 * branch measures elapsed play time from the timer and picks one of three outcomes. With no
 * progress it resets at once and follows with an interstitial ad; with no free play left it shows
 * a toast; otherwise it asks a yes/no question whose handler carries the current stats. Every
 * branch calls onControlClicked first, and dialogs are added through fragment transactions on the
 * activity.
 */
package app.callbacks;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.GameActivity;
import com.galrafen.klondike.app.ui.components.StyledDialogFragment;
import com.galrafen.klondike.ui.KlondikeWidget;

import app.ads.AdPlacement;
import cardui.AnimateHintKt;
import kotlinx.coroutines.BuildersKt;
import app.dialog.FieldSettingsDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import toast.ToastUtils;

public final class GameMenuClickListener implements View.OnClickListener {

    // Selects which game menu button this listener serves.
    public final int action;
    public final GameActivity activity;

    public GameMenuClickListener(GameActivity gameActivity, int action){
        this.action = action;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Unlike the reset branch, the hint does not check whether input is blocked.
            case 0:
                GameActivity gameActivity = this.activity;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                gameActivity.onControlClicked();
                // The hint event is logged before gameArea is checked, so it is recorded even if
                // the widget is unset and the branch throws.
                gameActivity.getAnalytics().logEvent("game_hint_click", new Bundle());
                KlondikeWidget klondikeWidget = gameActivity.gameArea;
                if (klondikeWidget != null) {
                    CoroutineScope scope = klondikeWidget.getScope();
                    // Launch the hint animation in the widget's coroutine scope.
                    BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (coroutineScope, continuation) -> AnimateHintKt.animateHint(klondikeWidget, continuation));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                    throw null;
                }
            case 1:
                GameActivity gameActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(gameActivity2, "this$0");
                Log.d("game_fragment", "click reset");
                gameActivity2.onControlClicked();
                KlondikeWidget klondikeWidget2 = gameActivity2.gameArea;
                if (klondikeWidget2 != null) {
                    // A blocked game area ignores the reset click entirely.
                    if (!klondikeWidget2.isInputBlocked()) {
                        KlondikeWidget klondikeWidget3 = gameActivity2.gameArea;
                        if (klondikeWidget3 != null) {
                            // gameArea is re-read and re-checked for each value, and every read
                            // throws if the property is unset.
                            int moves = klondikeWidget3.game.getMoveCount();
                            KlondikeWidget klondikeWidget4 = gameActivity2.gameArea;
                            if (klondikeWidget4 != null) {
                                int undoCount = klondikeWidget4.game.getScore();
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Chronometer chronometer = gameActivity2.textTimer;
                                if (chronometer == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("textTimer");
                                    throw null;
                                }
                                // The chronometer base uses the elapsedRealtime clock, so the
                                // difference is the shown time in milliseconds. For example, base
                                // 10000 and now 75000 give 65000.
                                long elapsedTime = elapsedRealtime - chronometer.getBase();
                                // The same prompt handler goes to whichever path runs: either as
                                // the interstitial callback or inside GameResetHandler.
                                SubscriptionPromptHandler subscriptionPromptHandler = new SubscriptionPromptHandler(elapsedTime, gameActivity2);
                                // A sum of zero, e.g. 0 moves and undoCount 0, skips the
                                // confirmation. The ad is shown only if tryReset(true) returns
                                // true.
                                if (moves + undoCount == 0) {
                                    if (gameActivity2.tryReset(true)) {
                                        gameActivity2.displayInterstitialAd(AdPlacement.RESET_GAME_FOR_FREE, subscriptionPromptHandler);
                                    }
                                } else if (!gameActivity2.gcHelper.hasFreePlay()) {
                                    String string = gameActivity2.getString(R.string.message_ticket_not_enough);
                                    Intrinsics.checkNotNullExpressionValue(string, "getString(resId)");
                                    ToastUtils.makeText(gameActivity2, string, Toast.LENGTH_SHORT).show();
                                } else {
                                    StyledDialogFragment.Companion companion = StyledDialogFragment.Companion;
                                    StyledDialogFragment.DialogType dialogType = StyledDialogFragment.DialogType.TWO_BUTTON;
                                    String string2 = gameActivity2.getString(R.string.restart_confirm);
                                    Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.restart_confirm)");
                                    String string3 = gameActivity2.getString(R.string.dialog_no);
                                    Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.dialog_no)");
                                    String string4 = gameActivity2.getString(R.string.dialog_yes);
                                    Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.dialog_yes)");
                                    // The dialog gets an empty title, the restart_confirm text,
                                    // then the no and yes labels. GameResetHandler receives the
                                    // moves, elapsed time and undoCount as they were before the
                                    // dialog opens, so later changes are not reflected.
                                    StyledDialogFragment dialog = companion.newInstance(dialogType, "", string2, string3, string4, true, new GameResetHandler(gameActivity2, moves, elapsedTime, undoCount, subscriptionPromptHandler));
                                    FragmentManager supportFragmentManager = gameActivity2.getSupportFragmentManager();
                                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                                    // Added with a null tag, so it cannot later be found by tag.
                                    // commit schedules the add rather than running it at once.
                                    transaction.add(dialog, null);
                                    transaction.commit();
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                throw null;
            default:
                GameActivity gameActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(gameActivity3, "this$0");
                gameActivity3.onControlClicked();
                FirebaseAnalytics analytics = gameActivity3.getAnalytics();
                Bundle bundle = new Bundle();
                analytics.logEvent("enter_field_settings_fragment", bundle);
                FieldSettingsDialog fieldSettingsDialog = new FieldSettingsDialog();
                // The dialog is given the activity before the transaction is committed, so it
                // holds the game by the time it is added.
                fieldSettingsDialog.setGame(gameActivity3);
                FragmentManager supportFragmentManager2 = gameActivity3.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "supportFragmentManager");
                FragmentTransaction transaction2 = supportFragmentManager2.beginTransaction();
                transaction2.add(fieldSettingsDialog, null);
                transaction2.commit();
                return;
        }
    }
}
