/*
 * Handles two challenge screen buttons with one listener. The action code chosen at construction
 * picks the branch, and both branches first notify the activity through onControlClicked.
 */
package app.callbacks;

import android.view.View;

import com.galrafen.klondike.app.ui.activities.ChallengeActivity;
import com.galrafen.klondike.ui.KlondikeWidget;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeClickHandler implements View.OnClickListener {

    // Selects which challenge screen button this listener serves.
    public final int action;
    public final ChallengeActivity activity;

    public ChallengeClickHandler(ChallengeActivity challengeActivity, int action){
        this.action = action;
        this.activity = challengeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Starts the forward animation on the game area. Its boolean result is ignored, and an
            // unset gameArea throws.
            case 0:
                ChallengeActivity challengeActivity = this.activity;
                Intrinsics.checkNotNullParameter(challengeActivity, "this$0");
                challengeActivity.onControlClicked();
                KlondikeWidget klondikeWidget = challengeActivity.gameArea;
                if (klondikeWidget != null) {
                    klondikeWidget.animateForward();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameArea");
                    throw null;
                }
            // Any code other than 0 reaches this branch, which hands the click to
            // onSecondaryButton.
            default:
                ChallengeActivity challengeActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(challengeActivity2, "this$0");
                challengeActivity2.onControlClicked();
                challengeActivity2.onSecondaryButton();
                return;
        }
    }
}
