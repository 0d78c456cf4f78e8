package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout dialog_recommend_game: the play-or-install-a-sister-game dialog.
 */
public final class DialogRecommendGameBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout uiDialogButtonPositive;

    @NonNull
    public final TextView uiDialogButtonText;

    @NonNull
    public final TextView uiDialogContent;

    @NonNull
    public final ImageView uiDialogDismissButton;

    @NonNull
    public final ImageView uiDialogImage;

    @NonNull
    public final TextView uiDialogSubContent;

    @NonNull
    public final TextView uiDialogTitle;

    @NonNull
    public final ImageView uiDownloadButtonImage;

    @NonNull
    public final ImageView uiGameBanner;

    private DialogRecommendGameBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout uiDialogButtonPositive, @NonNull TextView uiDialogButtonText, @NonNull TextView uiDialogContent, @NonNull ImageView uiDialogDismissButton, @NonNull ImageView uiDialogImage, @NonNull TextView uiDialogSubContent, @NonNull TextView uiDialogTitle, @NonNull ImageView uiDownloadButtonImage, @NonNull ImageView uiGameBanner) {
        this.rootView = rootView;
        this.uiDialogButtonPositive = uiDialogButtonPositive;
        this.uiDialogButtonText = uiDialogButtonText;
        this.uiDialogContent = uiDialogContent;
        this.uiDialogDismissButton = uiDialogDismissButton;
        this.uiDialogImage = uiDialogImage;
        this.uiDialogSubContent = uiDialogSubContent;
        this.uiDialogTitle = uiDialogTitle;
        this.uiDownloadButtonImage = uiDownloadButtonImage;
        this.uiGameBanner = uiGameBanner;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRecommendGameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_recommend_game, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRecommendGameBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        missingId: {
            id = R.id.uiDialogButtonPositive;
            ConstraintLayout uiDialogButtonPositive = rootView.findViewById(id);
            if (uiDialogButtonPositive == null) {
                break missingId;
            }
            id = R.id.uiDialogButtonText;
            TextView uiDialogButtonText = rootView.findViewById(id);
            if (uiDialogButtonText == null) {
                break missingId;
            }
            id = R.id.uiDialogContent;
            TextView uiDialogContent = rootView.findViewById(id);
            if (uiDialogContent == null) {
                break missingId;
            }
            id = R.id.uiDialogDismissButton;
            ImageView uiDialogDismissButton = rootView.findViewById(id);
            if (uiDialogDismissButton == null) {
                break missingId;
            }
            id = R.id.uiDialogImage;
            ImageView uiDialogImage = rootView.findViewById(id);
            if (uiDialogImage == null) {
                break missingId;
            }
            id = R.id.uiDialogSubContent;
            TextView uiDialogSubContent = rootView.findViewById(id);
            if (uiDialogSubContent == null) {
                break missingId;
            }
            id = R.id.uiDialogTitle;
            TextView uiDialogTitle = rootView.findViewById(id);
            if (uiDialogTitle == null) {
                break missingId;
            }
            id = R.id.uiDownloadButtonImage;
            ImageView uiDownloadButtonImage = rootView.findViewById(id);
            if (uiDownloadButtonImage == null) {
                break missingId;
            }
            id = R.id.uiGameBanner;
            ImageView uiGameBanner = rootView.findViewById(id);
            if (uiGameBanner == null) {
                break missingId;
            }
            return new DialogRecommendGameBinding((ConstraintLayout) rootView, uiDialogButtonPositive, uiDialogButtonText, uiDialogContent, uiDialogDismissButton, uiDialogImage, uiDialogSubContent, uiDialogTitle, uiDownloadButtonImage, uiGameBanner);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
