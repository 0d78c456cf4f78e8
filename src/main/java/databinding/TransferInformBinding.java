/*
 * Maps the transfer notice's three views to typed fields. inflate creates the tree from
 * transfer_inform and passes it to bind, which checks that both buttons and the message text
 * exist. bind throws with the missing id's name otherwise, so a returned binding never holds a
 * null field.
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
 * View binding for layout transfer_inform: the move-to-the-new-app notice.
 */
public final class TransferInformBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button uiTransferButton;

    /**
     * Private, so instances come only from bind after its three lookups succeed.
     */
    private TransferInformBinding(@NonNull ConstraintLayout rootView, @NonNull Button closeButton, @NonNull TextView messageText, @NonNull Button uiTransferButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.messageText = messageText;
        this.uiTransferButton = uiTransferButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TransferInformBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind gets the notice's own root rather than the parent. When
        // attachToParent is true the parent must be non-null, and the root is added as its last
        // child.
        View root = inflater.inflate(R.layout.transfer_inform, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TransferInformBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // A failed lookup breaks out with id still set to that view's id; only a complete set
        // returns from inside the block.
        missingId: {
            id = R.id.closeButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            id = R.id.uiTransferButton;
            Button uiTransferButton = ViewBindings.findChildViewById(rootView, id);
            if (uiTransferButton == null) {
                break missingId;
            }
            // The root cast throws ClassCastException if the layout's top view is not a
            // ConstraintLayout.
            return new TransferInformBinding((ConstraintLayout) rootView, closeButton, messageText, uiTransferButton);
        }
        // getResourceName gives the id in package:id/name form, for example a name ending in
        // :id/closeButton when that button is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
