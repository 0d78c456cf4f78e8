/*
 * Binds one leaderboard row layout to typed fields, so row code reads the medal, rank, name, score
 * and edit button directly. inflate inflates the layout detached and calls bind. bind looks the
 * children up in field order, buttonEditUsername first and textLeaderboardUsername last, and
 * throws naming the first one missing, so when two are missing the earlier one is reported.
 */
package com.free.klondike.classic.solitaire.easy.card.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout leaderboard_item: one leaderboard row (medal, rank, name, score, edit button).
 */
public final class LeaderboardItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each field is set once in the constructor and is never reassigned.
     */
    @NonNull
    public final ImageButton buttonEditUsername;

    @NonNull
    public final ImageView imageLeaderboardMedal;

    /**
     * The same object as rootView, because bind passes the root for both.
     */
    @NonNull
    public final ConstraintLayout leaderboardItemConstraintLayout;

    @NonNull
    public final TextView textLeaderboardRank;

    @NonNull
    public final TextView textLeaderboardScore;

    /**
     * Typed as EditText, so the name shown here can take keyboard input.
     */
    @NonNull
    public final EditText textLeaderboardUsername;

    /**
     * Private, so rows are built only through bind or inflate.
     */
    private LeaderboardItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton buttonEditUsername, @NonNull ImageView imageLeaderboardMedal, @NonNull ConstraintLayout leaderboardItemConstraintLayout, @NonNull TextView textLeaderboardRank, @NonNull TextView textLeaderboardScore, @NonNull EditText textLeaderboardUsername) {
        this.rootView = rootView;
        this.buttonEditUsername = buttonEditUsername;
        this.imageLeaderboardMedal = imageLeaderboardMedal;
        this.leaderboardItemConstraintLayout = leaderboardItemConstraintLayout;
        this.textLeaderboardRank = textLeaderboardRank;
        this.textLeaderboardScore = textLeaderboardScore;
        this.textLeaderboardUsername = textLeaderboardUsername;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached so that root is the row view itself, which bind needs;
        // attaching it afterwards keeps that.
        View root = inflater.inflate(R.layout.leaderboard_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LeaderboardItemBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // Breaking out of the labelled block skips the constructor and leaves id at the lookup
        // that failed.
        missingId: {
            id = R.id.buttonEditUsername;
            ImageButton buttonEditUsername = ViewBindings.findChildViewById(rootView, id);
            if (buttonEditUsername == null) {
                break missingId;
            }
            id = R.id.imageLeaderboardMedal;
            ImageView imageLeaderboardMedal = ViewBindings.findChildViewById(rootView, id);
            if (imageLeaderboardMedal == null) {
                break missingId;
            }
            id = R.id.textLeaderboardRank;
            TextView textLeaderboardRank = ViewBindings.findChildViewById(rootView, id);
            if (textLeaderboardRank == null) {
                break missingId;
            }
            id = R.id.textLeaderboardScore;
            TextView textLeaderboardScore = ViewBindings.findChildViewById(rootView, id);
            if (textLeaderboardScore == null) {
                break missingId;
            }
            id = R.id.textLeaderboardUsername;
            EditText textLeaderboardUsername = ViewBindings.findChildViewById(rootView, id);
            if (textLeaderboardUsername == null) {
                break missingId;
            }
            // No lookup is made for leaderboardItemConstraintLayout: the root is cast and passed
            // in its place, so a root that is not a ConstraintLayout throws ClassCastException.
            return new LeaderboardItemBinding((ConstraintLayout) rootView, buttonEditUsername, imageLeaderboardMedal, (ConstraintLayout) rootView, textLeaderboardRank, textLeaderboardScore, textLeaderboardUsername);
        }
        // Turns the numeric id into its resource name, for example ending in
        // id/textLeaderboardScore, so the error is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
