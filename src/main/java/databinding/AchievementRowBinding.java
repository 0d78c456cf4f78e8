/*
 * Holds the six child views of one achievements row together with its card root, so the code that
 * fills a row reaches each child through a typed field instead of a lookup by id. Unlike most
 * bindings here it has no inflate or bind method. Whoever creates and finds the views passes all
 * of them to the public constructor, and the final fields keep pointing at those views afterwards.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout achievement_row: one row of the achievements list.
 */
public final class AchievementRowBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView achievementDescription;

    @NonNull
    public final TextView achievementEntryCount;

    @NonNull
    public final ImageView achievementRowIconGem;

    @NonNull
    public final TextView achievementTitle;

    @NonNull
    public final Button buttonCollectAchievement;

    @NonNull
    public final ImageFilterView imageWarning;

    /**
     * Stores each view as given; nothing checks that the views sit under the card.
     */
    public AchievementRowBinding(@NonNull CardView rootView, @NonNull TextView achievementDescription, @NonNull TextView achievementEntryCount, @NonNull ImageView achievementRowIconGem, @NonNull TextView achievementTitle, @NonNull Button buttonCollectAchievement, @NonNull ImageFilterView imageWarning) {
        this.rootView = rootView;
        this.achievementDescription = achievementDescription;
        this.achievementEntryCount = achievementEntryCount;
        this.achievementRowIconGem = achievementRowIconGem;
        this.achievementTitle = achievementTitle;
        this.buttonCollectAchievement = buttonCollectAchievement;
        this.imageWarning = imageWarning;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }
}
