/*
 * Binds the ticket count text and the refill timer of ticket_indicator to typed fields. Callers
 * pass an inflated root to bind, which finds both children or throws naming the first missing id.
 */
package com.free.klondike.classic.solitaire.easy.card.game.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout ticket_indicator: TicketIndicatorView's ticket count and refill timer.
 */
public final class TicketIndicatorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView indicatorTicketCount;

    /**
     * A Chronometer, so once started the refill timer counts on its own, with no per-tick updates
     * from code.
     */
    @NonNull
    public final Chronometer indicatorTicketTime;

    /**
     * Private, so instances come only from bind.
     */
    private TicketIndicatorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView indicatorTicketCount, @NonNull Chronometer indicatorTicketTime) {
        this.rootView = rootView;
        this.indicatorTicketCount = indicatorTicketCount;
        this.indicatorTicketTime = indicatorTicketTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TicketIndicatorBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // indicatorTicketCount is looked up first, so it is the one reported when both are
        // missing.
        missingId: {
            id = R.id.indicatorTicketCount;
            TextView indicatorTicketCount = ViewBindings.findChildViewById(rootView, id);
            if (indicatorTicketCount == null) {
                break missingId;
            }
            id = R.id.indicatorTicketTime;
            Chronometer indicatorTicketTime = ViewBindings.findChildViewById(rootView, id);
            if (indicatorTicketTime == null) {
                break missingId;
            }
            // The cast expects a ConstraintLayout root; another type throws ClassCastException.
            return new TicketIndicatorBinding((ConstraintLayout) rootView, indicatorTicketCount, indicatorTicketTime);
        }
        // Turns the failing id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
