/*
 * Forwards each chronometer tick to the game screen's onTimerTick, adding no logic of its own.
 */
package app.callbacks;

import android.widget.Chronometer;

import com.galrafen.klondike.app.ui.activities.GameActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GameTimerTickListener implements Chronometer.OnChronometerTickListener {

    public final GameActivity activity;

    public GameTimerTickListener(GameActivity gameActivity){
        this.activity = gameActivity;
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
        GameActivity gameActivity = this.activity;
        // Throws at tick time if the listener was built with a null activity.
        Intrinsics.checkNotNullParameter(gameActivity, "this$0");
        gameActivity.onTimerTick();
    }
}
