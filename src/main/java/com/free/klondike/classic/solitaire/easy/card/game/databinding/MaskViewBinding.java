/*
 * Binds the title and body of mask_view to typed fields. There is no inflate, so callers hand an
 * already inflated root to bind, which throws naming the first missing child.
 */
package com.free.klondike.classic.solitaire.easy.card.game.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout mask_view: MaskView's title and message.
 */
public final class MaskViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView maskBody;

    @NonNull
    public final TextView maskTitle;

    /**
     * Private, so bind is the only way to get an instance.
     */
    private MaskViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView maskBody, @NonNull TextView maskTitle) {
        this.rootView = rootView;
        this.maskBody = maskBody;
        this.maskTitle = maskTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MaskViewBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // maskBody is looked up before maskTitle, so if both are missing, maskBody is reported.
        missingId: {
            id = R.id.maskBody;
            TextView maskBody = ViewBindings.findChildViewById(rootView, id);
            if (maskBody == null) {
                break missingId;
            }
            id = R.id.maskTitle;
            TextView maskTitle = ViewBindings.findChildViewById(rootView, id);
            if (maskTitle == null) {
                break missingId;
            }
            // The cast expects a ConstraintLayout root; another root type throws
            // ClassCastException.
            return new MaskViewBinding((ConstraintLayout) rootView, maskBody, maskTitle);
        }
        // getResourceName gives the full resource name of the missing id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
