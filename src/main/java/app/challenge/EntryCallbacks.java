/*
 * Relays two callbacks to an EntryFragment. Any activity result calls onEnterGameClicked, and each
 * ticket status the observer receives is shown on the fragment's ticketIndicator.
 */
package app.challenge;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.daily.TicketStatus;

import com.galrafen.klondike.app.ui.components.TicketIndicatorView;
import com.galrafen.klondike.app.ui.entry.EntryFragment;

import kotlin.jvm.internal.Intrinsics;

public final class EntryCallbacks implements ActivityResultCallback<ActivityResult>, Observer {
    public final EntryFragment owner;

    public EntryCallbacks(EntryFragment owner, int ref) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult o) {
        EntryFragment entryFragment = owner;
        Intrinsics.checkNotNullParameter(entryFragment, "this$0");
        // The result is not read, so a cancelled activity also leads here.
        this.owner.onEnterGameClicked();
    }

    @Override
    public void onChanged(Object o) {
        EntryFragment entryFragment = owner;
        TicketStatus it = (TicketStatus) o;
        Intrinsics.checkNotNullParameter(entryFragment, "this$0");
        // ticketIndicator must be set before the first status arrives, or this guard throws
        // UninitializedPropertyAccessException.
        TicketIndicatorView ticketIndicatorView = this.owner.ticketIndicator;
        if (ticketIndicatorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ticketIndicator");
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(it, "it");
        ticketIndicatorView.setTicketStatus(it);
    }
}
