/*
 * Serves as one click handler for four unrelated buttons. Each constructor stores a fixed action
 * code and two captured values, and onClick casts the pair back to their types and runs the
 * matching branch. Code 0 undoes a move on the challenge screen and logs only the first undo. Code
 * 1 opens the store's subscription page, code 2 blanks a web view and closes its dialog, and any
 * other code opens an app by id. The casts in onClick only work when each code is paired with the
 * values its own constructor stores.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.ChallengeActivity;
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity;
import com.galrafen.klondike.ui.KlondikeWidget;
import com.synelix.commonlib.iaa.FocusableWebView;

import app.billing.BillingHelper;
import kotlin.jvm.internal.Ref;
import app.iaa.HtmlIaaDialog;
import app.iaa.IaaDialogBase;
import kotlin.jvm.internal.Intrinsics;
import commonlib.PreferencesSaverBase;
import toast.ToastUtils;

public final class ActionClickListener implements View.OnClickListener {

    // Selects which of the captured-value pairs below is handled.
    public final int action;
    /**
     * Both values are typed as Object because their real types depend on action, so they are only
     * safe to read through the matching case.
     */
    public final Object first;
    public final Object second;

    /**
     * Action 0. The BooleanRef is shared with whoever created it, so a flag set here stays set
     * across clicks and is visible to that creator too.
     */
    public ActionClickListener(ChallengeActivity challengeActivity, Ref.BooleanRef undoClicked) {
        this.action = 0;
        this.first = challengeActivity;
        this.second = undoClicked;
    }

    public ActionClickListener(FirebaseAnalytics firebaseAnalytics, SubscriptionActivity subscriptionActivity) {
        this.action = 1;
        this.first = firebaseAnalytics;
        this.second = subscriptionActivity;
    }

    public ActionClickListener(FocusableWebView focusableWebView, HtmlIaaDialog htmlIaaDialog) {
        this.action = 2;
        this.first = focusableWebView;
        this.second = htmlIaaDialog;
    }

    public ActionClickListener(Activity activity, String appId) {
        this.action = 3;
        this.first = activity;
        this.second = appId;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // The null checks on captured values run at click time, not in the constructor. A null
            // fails with the quoted name in the message.
            case 0:
                ChallengeActivity challengeActivity = (ChallengeActivity) this.first;
                Ref.BooleanRef undoClicked = (Ref.BooleanRef) this.second;
                Intrinsics.checkNotNullParameter(challengeActivity, "this$0");
                Intrinsics.checkNotNullParameter(undoClicked, "$undoClicked");
                challengeActivity.onControlClicked();
                KlondikeWidget klondikeWidget = challengeActivity.gameArea;
                // An unset gameArea throws here. The following throw null is never reached and
                // only ends the branch for Java's flow rules.
                if (klondikeWidget == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                    throw null;
                } else if (!klondikeWidget.isInputBlocked()) {
                    // Logs the undo event on the first unblocked click only. For example, three
                    // undos in a row log one event but undo three moves.
                    if (!undoClicked.element) {
                        FirebaseAnalytics analytics = challengeActivity.getAnalytics();
                        Bundle bundle = new Bundle();
                        analytics.logEvent("challenge_game_undo_click", bundle);
                        undoClicked.element = true;
                    }
                    KlondikeWidget klondikeWidget2 = challengeActivity.gameArea;
                    if (klondikeWidget2 != null) {
                        klondikeWidget2.undoMove();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                        throw null;
                    }
                }
                return;
            case 1:
                FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.first;
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.second;
                Intrinsics.checkNotNullParameter(firebaseAnalytics, "$firebaseAnalytics");
                Intrinsics.checkNotNullParameter(subscriptionActivity, "this$0");
                Bundle bundle2 = new Bundle();
                // The event is logged before the page is opened, so the click is counted even if
                // no app can handle the link.
                firebaseAnalytics.logEvent("subscribe_cancel_click", bundle2);
                try {
                    // Builds, for example, ...subscriptions?sku=<price id>&package=<app package>,
                    // taking the id from billingHelper.
                    StringBuilder builder = new StringBuilder().append("https://play.google.com/store/account/subscriptions?sku=");
                    BillingHelper billingHelper = subscriptionActivity.billingHelper;
                    if (billingHelper != null) {
                        builder.append(billingHelper.getPriceId());
                        builder.append("&package=");
                        builder.append(subscriptionActivity.getPackageName());
                        subscriptionActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString())));
                        return;
                    }
                    // An unset billingHelper throws here. That exception is not an
                    // ActivityNotFoundException, so the catch below does not handle it.
                    Intrinsics.throwUninitializedPropertyAccessException("billingHelper");
                    throw null;
                } catch (ActivityNotFoundException unused) {
                    String string = subscriptionActivity.getString(R.string.connection_lost);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(resId)");
                    ToastUtils.makeText(subscriptionActivity, string, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                WebView focusableWebView = (FocusableWebView) this.first;
                IaaDialogBase htmlIaaDialog = (HtmlIaaDialog) this.second;
                Intrinsics.checkNotNullParameter(focusableWebView, "$focusableWebView");
                Intrinsics.checkNotNullParameter(htmlIaaDialog, "this$0");
                // Replaces the loaded page with an empty one before the dialog is dismissed.
                focusableWebView.loadUrl("about:blank");
                htmlIaaDialog.dismissDialog();
                return;
            // Covers action 3 and any other code. openApp receives the captured activity and app
            // id unchanged.
            default:
                Activity activity = (Activity) this.first;
                String appId = (String) this.second;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(appId, "$appId");
                PreferencesSaverBase.openApp(activity, appId);
                return;
        }
    }
}
