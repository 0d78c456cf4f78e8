/*
 * Routes three game screen buttons through one listener keyed by action. Code 0 opens the menu
 * unless an ad is on screen. Code 1 undoes a move using free undos, or a rewarded ad once they run
 * out, and any other code starts auto-complete. Branch 1 and the default branch call
 * onControlClicked first and read gameArea, which throws if it is unset.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.GameActivity;
import com.galrafen.klondike.ui.KlondikeWidget;

import app.ads.AdHelper;
import app.ads.RewardPlacement;
import kotlin.jvm.internal.Intrinsics;

public final class GameActionClickListener implements View.OnClickListener {

    // Selects which game screen button this listener serves.
    public final int action;
    public final GameActivity activity;

    public GameActionClickListener(GameActivity gameActivity, int action){
        this.action = action;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean completed;
        int selected = this.action;
        // Starts true so the menu still opens when there is no ad helper. Only a showing ad clears
        // it.
        boolean shouldOpen = true;
        switch (selected) {
            case 0:
                GameActivity gameActivity = this.activity;
                Intrinsics.checkNotNullParameter(gameActivity, "this$0");
                AdHelper adHelper = gameActivity.mainApp.getStateHelper();
                // Ignore the click while an ad is being shown.
                if (adHelper != null && adHelper.getShowing().get()) {
                    shouldOpen = false;
                }
                if (shouldOpen) {
                    gameActivity.openMenu(true);
                    return;
                }
                return;
            case 1:
                GameActivity gameActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(gameActivity2, "this$0");
                gameActivity2.onControlClicked();
                KlondikeWidget klondikeWidget = gameActivity2.gameArea;
                if (klondikeWidget != null) {
                    // When input is blocked, the click is dropped without logging or undoing.
                    boolean inputAllowed = !klondikeWidget.isInputBlocked();
                    if (inputAllowed) {
                        FirebaseAnalytics analytics = gameActivity2.getAnalytics();
                        Bundle bundle = new Bundle();
                        // Logged on every unblocked click, before it is known whether a free undo
                        // or an ad follows.
                        analytics.logEvent("game_undo_click", bundle);
                        // With no free undos left, the undo is deferred to a rewarded ad whose
                        // outcome goes to UndoAdStatusHandler. The counter is not touched here.
                        if (gameActivity2.freeUndoCount == 0) {
                            gameActivity2.displayRewardedAd(RewardPlacement.UNDO, new UndoAdStatusHandler(gameActivity2));
                        } else {
                            KlondikeWidget klondikeWidget2 = gameActivity2.gameArea;
                            if (klondikeWidget2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                                throw null;
                            } else if (klondikeWidget2.undoMove()) {
                                gameActivity2.freeUndoCount--;
                                gameActivity2.updateUndoCounter(false);
                                gameActivity2.refreshButtons(false);
                            }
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
                KlondikeWidget klondikeWidget3 = gameActivity3.gameArea;
                if (klondikeWidget3 != null) {
                    // Only a started auto-complete is logged and sets autoCompleting on the
                    // activity. A false result leaves the flag as it was.
                    if (klondikeWidget3.animateForward()) {
                        FirebaseAnalytics analytics2 = gameActivity3.getAnalytics();
                        Bundle bundle2 = new Bundle();
                        analytics2.logEvent("game_autocomplete_click", bundle2);
                        completed = true;
                    } else {
                        completed = false;
                    }
                    if (completed) {
                        gameActivity3.autoCompleting = true;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                throw null;
        }
    }
}
