/*
 * Maps the end-of-service dialog's three views to typed fields. inflate creates the tree from
 * end_service_dialog and hands it to bind, which checks that the text and both buttons exist and
 * throws with the missing id's name otherwise. As a result, no field of a returned binding is ever
 * null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;

/**
 * View binding for layout end_service_dialog: the end-of-service notice.
 */
public final class EndServiceDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final Button ok;

    @NonNull
    public final Button uiTransferButton;

    /**
     * Private, so instances come only from bind.
     */
    private EndServiceDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content, @NonNull Button ok, @NonNull Button uiTransferButton) {
        this.rootView = rootView;
        this.content = content;
        this.ok = ok;
        this.uiTransferButton = uiTransferButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EndServiceDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind receives the dialog's own root. When attachToParent is
        // true the parent must be non-null, and the root is added as its last child.
        View root = inflater.inflate(R.layout.end_service_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EndServiceDialogBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // A failed lookup leaves id at the view that failed and skips the return; a complete set
        // returns the binding from inside the block.
        missingId: {
            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            id = R.id.ok;
            Button ok = ViewBindings.findChildViewById(rootView, id);
            if (ok == null) {
                break missingId;
            }
            id = R.id.uiTransferButton;
            Button uiTransferButton = ViewBindings.findChildViewById(rootView, id);
            if (uiTransferButton == null) {
                break missingId;
            }
            // The root cast throws ClassCastException if the layout's top view is not a
            // ConstraintLayout.
            return new EndServiceDialogBinding((ConstraintLayout) rootView, content, ok, uiTransferButton);
        }
        // getResourceName gives the failing id by name, such as a name ending in :id/ok when that
        // button is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
