/*
 * Maps the game screen's layout to typed fields. inflate builds the view tree from the
 * activity_game layout and always ends in bind, which finds each required child by its id under
 * the root. bind either returns a binding whose fields are all non-null or throws, so callers
 * never need to null-check a field. The fields are final and keep pointing at the same views for
 * the life of the binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.galrafen.klondike.app.ui.components.EntryIndicatorView;
import com.galrafen.klondike.app.ui.components.TicketIndicatorView;
import com.galrafen.klondike.ui.KlondikeWidget;

/**
 * View binding for layout activity_game: GameActivity's board, top bar, game buttons and menu panel.
 */
public final class ActivityGameBinding implements ViewBinding {
    /**
     * The layout's top view, handed out only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonAutoComplete;

    @NonNull
    public final Button buttonFieldSettings;

    @NonNull
    public final Button buttonHint;

    @NonNull
    public final Button buttonMenu;

    @NonNull
    public final Button buttonReset;

    @NonNull
    public final Button buttonUndo;

    @NonNull
    public final View dimCover;

    @NonNull
    public final EntryIndicatorView entryIndicator;

    @NonNull
    public final KlondikeWidget gameArea;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final LinearLayout menuPanel;

    @NonNull
    public final TextView textNoTicketNoGem;

    @NonNull
    public final Chronometer textTimer;

    @NonNull
    public final TextView textUndoCount;

    @NonNull
    public final TicketIndicatorView ticketIndicator;

    /**
     * Private, so every instance comes from bind after all fifteen lookups have succeeded.
     */
    private ActivityGameBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAutoComplete, @NonNull Button buttonFieldSettings, @NonNull Button buttonHint, @NonNull Button buttonMenu, @NonNull Button buttonReset, @NonNull Button buttonUndo, @NonNull View dimCover, @NonNull EntryIndicatorView entryIndicator, @NonNull KlondikeWidget gameArea, @NonNull ProgressBar loadingView, @NonNull LinearLayout menuPanel, @NonNull TextView textNoTicketNoGem, @NonNull Chronometer textTimer, @NonNull TextView textUndoCount, @NonNull TicketIndicatorView ticketIndicator) {
        this.rootView = rootView;
        this.buttonAutoComplete = buttonAutoComplete;
        this.buttonFieldSettings = buttonFieldSettings;
        this.buttonHint = buttonHint;
        this.buttonMenu = buttonMenu;
        this.buttonReset = buttonReset;
        this.buttonUndo = buttonUndo;
        this.dimCover = dimCover;
        this.entryIndicator = entryIndicator;
        this.gameArea = gameArea;
        this.loadingView = loadingView;
        this.menuPanel = menuPanel;
        this.textNoTicketNoGem = textNoTicketNoGem;
        this.textTimer = textTimer;
        this.textUndoCount = textUndoCount;
        this.ticketIndicator = ticketIndicator;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, even when attachToParent is true, so the returned view is
        // the layout's own root. Inflating attached would return the parent instead, and bind
        // would then cast the wrong view.
        View root = inflater.inflate(R.layout.activity_game, parent, false);
        // When attachToParent is true the parent must be non-null; the root is added as the
        // parent's last child before binding.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGameBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // The labeled block takes the place of an early return per view. A failed lookup breaks
        // out with id still holding the id that failed, and only a full set of views reaches the
        // return inside the block.
        missingId: {
            id = R.id.buttonAutoComplete;
            // findChildViewById searches rootView's descendants but never matches rootView itself.
            // Its generic result is cast to the declared type, so a view of another class under
            // this id throws ClassCastException instead of being reported as missing.
            Button buttonAutoComplete = ViewBindings.findChildViewById(rootView, id);
            if (buttonAutoComplete == null) {
                break missingId;
            }
            id = R.id.buttonFieldSettings;
            Button buttonFieldSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonFieldSettings == null) {
                break missingId;
            }
            id = R.id.buttonHint;
            Button buttonHint = ViewBindings.findChildViewById(rootView, id);
            if (buttonHint == null) {
                break missingId;
            }
            id = R.id.buttonMenu;
            Button buttonMenu = ViewBindings.findChildViewById(rootView, id);
            if (buttonMenu == null) {
                break missingId;
            }
            id = R.id.buttonReset;
            Button buttonReset = ViewBindings.findChildViewById(rootView, id);
            if (buttonReset == null) {
                break missingId;
            }
            id = R.id.buttonUndo;
            Button buttonUndo = ViewBindings.findChildViewById(rootView, id);
            if (buttonUndo == null) {
                break missingId;
            }
            id = R.id.dimCover;
            // Declared as a plain View, so any kind of view carrying this id passes the check.
            View dimCover = ViewBindings.findChildViewById(rootView, id);
            if (dimCover == null) {
                break missingId;
            }
            id = R.id.entryIndicator;
            // Custom view classes are checked the same way: the layout must declare this class, or
            // a subclass of it, under the id.
            EntryIndicatorView entryIndicator = ViewBindings.findChildViewById(rootView, id);
            if (entryIndicator == null) {
                break missingId;
            }
            id = R.id.gameArea;
            KlondikeWidget gameArea = ViewBindings.findChildViewById(rootView, id);
            if (gameArea == null) {
                break missingId;
            }
            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }
            id = R.id.menuPanel;
            LinearLayout menuPanel = ViewBindings.findChildViewById(rootView, id);
            if (menuPanel == null) {
                break missingId;
            }
            id = R.id.textNoTicketNoGem;
            TextView textNoTicketNoGem = ViewBindings.findChildViewById(rootView, id);
            if (textNoTicketNoGem == null) {
                break missingId;
            }
            id = R.id.textTimer;
            Chronometer textTimer = ViewBindings.findChildViewById(rootView, id);
            if (textTimer == null) {
                break missingId;
            }
            id = R.id.textUndoCount;
            TextView textUndoCount = ViewBindings.findChildViewById(rootView, id);
            if (textUndoCount == null) {
                break missingId;
            }
            id = R.id.ticketIndicator;
            TicketIndicatorView ticketIndicator = ViewBindings.findChildViewById(rootView, id);
            if (ticketIndicator == null) {
                break missingId;
            }
            // The root cast throws ClassCastException if the layout's top view is not a
            // ConstraintLayout.
            return new ActivityGameBinding((ConstraintLayout) rootView, buttonAutoComplete, buttonFieldSettings, buttonHint, buttonMenu, buttonReset, buttonUndo, dimCover, entryIndicator, gameArea, loadingView, menuPanel, textNoTicketNoGem, textTimer, textUndoCount, ticketIndicator);
        }
        // getResourceName gives the failing id in package:type/name form, for example a name
        // ending in :id/textTimer when the timer is absent, so the message names the view instead
        // of a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that drops or renames any of these ids therefore fails at the first bind, not
        // later on a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
