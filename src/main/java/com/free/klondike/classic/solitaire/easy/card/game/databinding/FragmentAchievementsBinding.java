/*
 * Binds the achievements tab layout to typed fields. inflate inflates the layout detached,
 * attaches it if asked, then calls bind. bind finds each required child by id and builds the
 * binding, or throws naming the first missing id.
 */
package com.free.klondike.classic.solitaire.easy.card.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout fragment_achievements: the achievements tab.
 */
public final class FragmentAchievementsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView achievementsList;

    @NonNull
    public final ProgressBar achievementsLoading;

    /**
     * Private, so instances come only from bind.
     */
    private FragmentAchievementsBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView achievementsList, @NonNull ProgressBar achievementsLoading) {
        this.rootView = rootView;
        this.achievementsList = achievementsList;
        this.achievementsLoading = achievementsLoading;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAchievementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then adding the view by hand keeps root as the
        // inflated view; inflating attached would return the parent instead.
        View root = inflater.inflate(R.layout.fragment_achievements, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAchievementsBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // The labelled block lets a failed lookup jump to the error code, with id still holding
        // the missing view's id.
        missingId: {
            id = R.id.achievementsList;
            RecyclerView achievementsList = ViewBindings.findChildViewById(rootView, id);
            if (achievementsList == null) {
                break missingId;
            }
            id = R.id.achievementsLoading;
            ProgressBar achievementsLoading = ViewBindings.findChildViewById(rootView, id);
            if (achievementsLoading == null) {
                break missingId;
            }
            // The cast expects a ConstraintLayout root; any other root type throws
            // ClassCastException.
            return new FragmentAchievementsBinding((ConstraintLayout) rootView, achievementsList, achievementsLoading);
        }
        // getResourceName gives the full package:id/name form, for example ending in
        // id/achievementsLoading.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
