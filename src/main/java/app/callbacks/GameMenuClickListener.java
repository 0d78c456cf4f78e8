package app.callbacks;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.b_2;

import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.GameActivity;
import com.galrafen.klondike.app.ui.components.StyledDialogFragment;
import com.galrafen.klondike.ui.KlondikeWidget;

import ads.AdAction;
import cardui.AnimateHint;
import support.util.a_2;
import app.dialog.FieldSettingsDialog;
import j3.g6_2;
import nd.a0_2;
import nd.d0_2;
import nd.n0_2;
import sd.l_2;
import toast.ToastUtils;

/**
 * Serves three game menu buttons. Action 0 is hint, 1 is reset, and any other value opens field
 * settings.
 */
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
            case 0:
                GameActivity gameActivity = this.activity;
                int classInit = GameActivity.CLASS_INIT;
                g6_2.i(gameActivity, "this$0");
                gameActivity.onControlClicked();
                gameActivity.logEvent("game_hint_click");
                KlondikeWidget klondikeWidget = gameActivity.gameArea;
                if (klondikeWidget != null) {
                    d0_2 scope = klondikeWidget.scope;
                    a0_2 dispatcher = n0_2.a;
                    // Launch the hint animation in the widget's coroutine scope.
                    a_2.j(scope, l_2.a, 0, new AnimateHint(klondikeWidget, null), 2, null);
                    return;
                } else {
                    g6_2.p("gameArea");
                    throw null;
                }
            case 1:
                GameActivity gameActivity2 = this.activity;
                int classInit2 = GameActivity.CLASS_INIT;
                g6_2.i(gameActivity2, "this$0");
                Log.d("game_fragment", "click reset");
                gameActivity2.onControlClicked();
                KlondikeWidget klondikeWidget2 = gameActivity2.gameArea;
                if (klondikeWidget2 != null) {
                    // Reset is ignored while input is blocked, apart from the log line and
                    // onControlClicked.
                    if (!klondikeWidget2.isInputBlocked()) {
                        KlondikeWidget klondikeWidget3 = gameActivity2.gameArea;
                        if (klondikeWidget3 != null) {
                            // Moves, undo count and play time are captured at click time. The
                            // handlers see these values, not the state when the dialog is
                            // confirmed.
                            int moves = klondikeWidget3.getGame().getMoveCount();
                            KlondikeWidget klondikeWidget4 = gameActivity2.gameArea;
                            if (klondikeWidget4 != null) {
                                int undoCount = klondikeWidget4.getGame().undoCount;
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Chronometer chronometer = gameActivity2.textTimer;
                                if (chronometer == null) {
                                    g6_2.p("textTimer");
                                    throw null;
                                }
                                // Chronometer bases use elapsedRealtime milliseconds. For example,
                                // now 500000 and base 380000 gives 120000, that is two minutes of
                                // play.
                                long base = elapsedRealtime - chronometer.getBase();
                                // The same handler instance goes to both the ad path and the
                                // confirmation dialog.
                                SubscriptionPromptHandler subscriptionPromptHandler = new SubscriptionPromptHandler(base, gameActivity2);
                                // An untouched deal, with no moves and no undos, is reset through
                                // an ad without a ticket check or a confirmation. If canShowAd
                                // returns false, the click does nothing.
                                if (moves + undoCount == 0) {
                                    if (GameActivity.canShowAd(gameActivity2, true, null, 2)) {
                                        gameActivity2.playAd(AdAction.RESET_GAME_FOR_FREE, subscriptionPromptHandler);
                                    }
                                } else if (!gameActivity2.getTicketManager().hasEnoughTickets()) {
                                    String string = gameActivity2.getString(R.string.message_ticket_not_enough);
                                    g6_2.h(string, "getString(resId)");
                                    ToastUtils.makeText(gameActivity2, string, 0).show();
                                } else {
                                    StyledDialogFragment.Companion companion = StyledDialogFragment.companion;
                                    StyledDialogFragment.DialogType dialogType = StyledDialogFragment.DialogType.TWO_BUTTON;
                                    String string2 = gameActivity2.getString(R.string.restart_confirm);
                                    g6_2.h(string2, "getString(R.string.restart_confirm)");
                                    String string3 = gameActivity2.getString(R.string.dialog_no);
                                    g6_2.h(string3, "getString(R.string.dialog_no)");
                                    String string4 = gameActivity2.getString(R.string.dialog_yes);
                                    g6_2.h(string4, "getString(R.string.dialog_yes)");
                                    // GameResetHandler receives the captured moves, time and undo
                                    // count, plus the prompt handler, and runs on the dialog's
                                    // answer.
                                    StyledDialogFragment dialog = companion.newInstance(dialogType, "", string2, string3, string4, true, new GameResetHandler(gameActivity2, moves, base, undoCount, subscriptionPromptHandler));
                                    FragmentManager supportFragmentManager = gameActivity2.getSupportFragmentManager();
                                    g6_2.h(supportFragmentManager, "supportFragmentManager");
                                    b_2 transaction = new b_2(supportFragmentManager);
                                    transaction.e(0, dialog, null, 1);
                                    transaction.g();
                                }
                            } else {
                                g6_2.p("gameArea");
                                throw null;
                            }
                        } else {
                            g6_2.p("gameArea");
                            throw null;
                        }
                    }
                    return;
                }
                g6_2.p("gameArea");
                throw null;
            default:
                GameActivity gameActivity3 = this.activity;
                int classInit3 = GameActivity.CLASS_INIT;
                g6_2.i(gameActivity3, "this$0");
                gameActivity3.onControlClicked();
                FirebaseAnalytics analytics = gameActivity3.getAnalytics();
                Bundle bundle = new Bundle();
                analytics.a.zzx("enter_field_settings_fragment", bundle);
                FieldSettingsDialog fieldSettingsDialog = new FieldSettingsDialog();
                // Assigned before the dialog is added, so the reference is already there when the
                // fragment appears.
                fieldSettingsDialog.game = gameActivity3;
                FragmentManager supportFragmentManager2 = gameActivity3.getSupportFragmentManager();
                g6_2.h(supportFragmentManager2, "supportFragmentManager");
                b_2 transaction2 = new b_2(supportFragmentManager2);
                transaction2.e(0, fieldSettingsDialog, null, 1);
                transaction2.g();
                return;
        }
    }
}
