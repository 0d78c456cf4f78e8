/*
 * Holds the popup's four child views and its root as final typed fields. There is no inflate or
 * bind here: the caller finds the child views itself and passes them, with the root, to the public
 * constructor. The constructor stores them as given without checking them, so the fields are only
 * as reliable as the caller's lookups.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout popup_earn_entry: the gems-earned popup.
 */
public final class PopupEarnEntryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout earnEntryIndicator;

    @NonNull
    public final ImageView iconEarnEntry;

    @NonNull
    public final ImageView iconWarning;

    @NonNull
    public final TextView textEarnEntry;

    public PopupEarnEntryBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout earnEntryIndicator, @NonNull ImageView iconEarnEntry, @NonNull ImageView iconWarning, @NonNull TextView textEarnEntry) {
        this.rootView = rootView;
        this.earnEntryIndicator = earnEntryIndicator;
        this.iconEarnEntry = iconEarnEntry;
        this.iconWarning = iconWarning;
        this.textEarnEntry = textEarnEntry;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
