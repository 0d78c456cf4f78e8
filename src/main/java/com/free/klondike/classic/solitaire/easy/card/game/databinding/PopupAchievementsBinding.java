/*
 * Holds the achievement popup's views as typed fields. With no inflate or bind, whoever builds it
 * must find each view and pass it to the public constructor.
 */
package com.free.klondike.classic.solitaire.easy.card.game.databinding;

import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout popup_achievements: the achievement-unlocked popup.
 */
public final class PopupAchievementsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout achievementUnlockedMessage;

    @NonNull
    public final TextView textAchievementName;

    @NonNull
    public final TextView textAchievmentUnlocked;

    public PopupAchievementsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout achievementUnlockedMessage, @NonNull TextView textAchievementName, @NonNull TextView textAchievmentUnlocked) {
        this.rootView = rootView;
        this.achievementUnlockedMessage = achievementUnlockedMessage;
        this.textAchievementName = textAchievementName;
        this.textAchievmentUnlocked = textAchievmentUnlocked;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
