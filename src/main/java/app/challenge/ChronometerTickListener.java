/*
 * Counts down to an EntryFragment's next refill on each chronometer tick and shows the remaining
 * time. When the time runs out, it stops the chronometer, has the fragment's GcHelper check for a
 * new day, and refreshes the refill view if entries remain.
 */
package app.challenge;

import android.widget.Chronometer;

import app.gc.GcHelper;

import com.galrafen.klondike.app.UiHelper;
import com.galrafen.klondike.app.ui.entry.EntryFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ChronometerTickListener implements Chronometer.OnChronometerTickListener {
    public ChronometerTickListener(EntryFragment owner, Chronometer chronometer) {
        this.owner = owner;
        this.chronometer = chronometer;
    }

    @Override
    public final void onChronometerTick(Chronometer it) {
        long refillTime = owner.nextRefillTime;
        long now = System.currentTimeMillis();
        GcHelper helper = owner.gcHelper;
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gcHelper");
            throw null;
        }
        // This is the remaining time in the same milliseconds as currentTimeMillis, with the
        // helper's timeOffset added to the device clock. Example: a refill at 10000, now 9000 and
        // an offset of 500 give 500.
        long duration = refillTime - (now + helper.timeOffset);
        it.setText(UiHelper.INSTANCE.formatDuration(duration));
        // Zero still counts as time left; only a negative value ends the countdown.
        if (duration < 0) {
            chronometer.stop();
            GcHelper helper2 = owner.gcHelper;
            if (helper2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gcHelper");
                throw null;
            }
            helper2.checkNewDay();
            GcHelper helper3 = owner.gcHelper;
            if (helper3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gcHelper");
                throw null;
            }
            if (helper3.getRemainingEntries() != 0) {
                owner.updateRefillView(true);
            }
        }
    }

    public final EntryFragment owner;
    public final Chronometer chronometer;
}
