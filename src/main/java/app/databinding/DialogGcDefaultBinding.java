/*
 * Holds typed references to the views of the game-center default dialog, so dialog code reads them
 * as fields. It has no inflate or bind method: whoever builds it must find every view first and
 * pass them all to the constructor, and the binding only stores them. getRoot gives the top
 * ConstraintLayout that holds the rest.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout dialog_gc_default: MessageDialog's title, message, input and buttons.
 */
public final class DialogGcDefaultBinding implements ViewBinding {
    /**
     * Private; it is reached through getRoot, as ViewBinding requires.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView uiDialogButtonNegative;

    @NonNull
    public final TextView uiDialogButtonPositive;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView uiDialogDismissButton;

    @NonNull
    public final EditText editText;

    @NonNull
    public final ImageView uiDialogImage;

    @NonNull
    public final ProgressBar uiDialogLoading;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView title;

    /**
     * Typed as a plain View, so any kind of view can fill this role.
     */
    @NonNull
    public final View uiSpaceHelper;

    public DialogGcDefaultBinding(@NonNull ConstraintLayout rootView, @NonNull TextView uiDialogButtonNegative, @NonNull TextView uiDialogButtonPositive, @NonNull ConstraintLayout container, @NonNull TextView content, @NonNull ImageView uiDialogDismissButton, @NonNull EditText editText, @NonNull ImageView uiDialogImage, @NonNull ProgressBar uiDialogLoading, @NonNull ScrollView scrollView, @NonNull TextView title, @NonNull View uiSpaceHelper) {
        this.rootView = rootView;
        this.uiDialogButtonNegative = uiDialogButtonNegative;
        this.uiDialogButtonPositive = uiDialogButtonPositive;
        this.container = container;
        this.content = content;
        this.uiDialogDismissButton = uiDialogDismissButton;
        this.editText = editText;
        this.uiDialogImage = uiDialogImage;
        this.uiDialogLoading = uiDialogLoading;
        this.scrollView = scrollView;
        this.title = title;
        this.uiSpaceHelper = uiSpaceHelper;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
