/*
 * Maps the recommend-game dialog's nine views to typed fields. inflate creates the tree from
 * dialog_recommend_game and passes it to bind, which finds each child by id and returns a binding
 * only when all nine exist. Otherwise it throws with the missing id's name. There is no
 * one-argument inflate, so callers always pass a parent, or null, together with an attach flag.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout dialog_recommend_game: the play-or-install-a-sister-game dialog.
 */
public final class DialogRecommendGameBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as ConstraintLayout rather than Button, so any click or state handling is set on the
     * layout; the text is bound separately as uiDialogButtonText.
     */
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

    /**
     * Private, so instances come only from bind after all nine lookups succeed.
     */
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

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRecommendGameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached even when attachToParent is true, so the returned view is the
        // dialog's root and not the parent, which is the view bind needs to cast.
        View root = inflater.inflate(R.layout.dialog_recommend_game, parent, false);
        // When attachToParent is true the parent must be non-null; the root is added as its last
        // child before binding.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRecommendGameBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // A failed lookup breaks out with id naming the view that failed; only a complete set of
        // views reaches the return inside the block.
        missingId: {
            id = R.id.uiDialogButtonPositive;
            // The generic lookup result is cast to the declared type, so a view of another class
            // under this id throws ClassCastException instead of counting as missing.
            ConstraintLayout uiDialogButtonPositive = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogButtonPositive == null) {
                break missingId;
            }
            id = R.id.uiDialogButtonText;
            TextView uiDialogButtonText = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogButtonText == null) {
                break missingId;
            }
            id = R.id.uiDialogContent;
            TextView uiDialogContent = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogContent == null) {
                break missingId;
            }
            id = R.id.uiDialogDismissButton;
            ImageView uiDialogDismissButton = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogDismissButton == null) {
                break missingId;
            }
            id = R.id.uiDialogImage;
            ImageView uiDialogImage = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogImage == null) {
                break missingId;
            }
            id = R.id.uiDialogSubContent;
            TextView uiDialogSubContent = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogSubContent == null) {
                break missingId;
            }
            id = R.id.uiDialogTitle;
            TextView uiDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (uiDialogTitle == null) {
                break missingId;
            }
            id = R.id.uiDownloadButtonImage;
            ImageView uiDownloadButtonImage = ViewBindings.findChildViewById(rootView, id);
            if (uiDownloadButtonImage == null) {
                break missingId;
            }
            id = R.id.uiGameBanner;
            ImageView uiGameBanner = ViewBindings.findChildViewById(rootView, id);
            if (uiGameBanner == null) {
                break missingId;
            }
            // The root cast expects the layout's top view to be a ConstraintLayout and throws
            // otherwise.
            return new DialogRecommendGameBinding((ConstraintLayout) rootView, uiDialogButtonPositive, uiDialogButtonText, uiDialogContent, uiDialogDismissButton, uiDialogImage, uiDialogSubContent, uiDialogTitle, uiDownloadButtonImage, uiGameBanner);
        }
        // getResourceName turns the id into its package:id/name form, for example a name ending in
        // :id/uiGameBanner when the banner is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The message therefore names the missing view, and a layout that lacks any of the nine
        // ids fails on its first bind.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
