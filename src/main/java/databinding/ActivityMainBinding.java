/*
 * Maps the main screen's views to typed fields, but unlike the game binding it offers only bind,
 * so the caller creates the view tree and passes its root. bind finds each of the fourteen
 * required children by id and returns a binding only when all of them are present. Otherwise it
 * throws with the name of the first one missing, so every field is non-null for the life of the
 * binding.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.galrafen.klondike.app.ui.components.EntryIndicatorView;
import com.galrafen.klondike.app.ui.components.HoleMaskView;
import com.galrafen.klondike.app.ui.components.MaskView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding for layout activity_main: MainActivity's tab host with its guide, ad and transfer overlays.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * The root passed to bind, returned as-is by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout adBanner;

    @NonNull
    public final MaskView adMask;

    @NonNull
    public final ImageButton buttonSubscribed;

    @NonNull
    public final HoleMaskView guideMask;

    /**
     * A ConstraintLayout Group draws nothing itself, and changing its visibility applies to every
     * view it references. It is still looked up by id like any other view.
     */
    @NonNull
    public final Group guideNavGroup;

    @NonNull
    public final EntryIndicatorView mainEntryIndicator;

    /**
     * Only the container view is bound here; the fragment inside it is reached through the
     * fragment manager, not through this field.
     */
    @NonNull
    public final FragmentContainerView navHostFragment;

    @NonNull
    public final BottomNavigationView navView;

    @NonNull
    public final TextView textGuideAchievements;

    @NonNull
    public final TextView textGuideButton;

    @NonNull
    public final TextView textGuideLeaderboard;

    @NonNull
    public final TextView textGuideLocalRank;

    @NonNull
    public final Button uiTransferButton;

    /**
     * A ConstraintLayout bound as a single field, so showing or hiding it acts on its whole
     * subtree.
     */
    @NonNull
    public final ConstraintLayout uiTransferDialog;

    /**
     * Private, so instances exist only after bind has found all fourteen views.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adBanner, @NonNull MaskView adMask, @NonNull ImageButton buttonSubscribed, @NonNull HoleMaskView guideMask, @NonNull Group guideNavGroup, @NonNull EntryIndicatorView mainEntryIndicator, @NonNull FragmentContainerView navHostFragment, @NonNull BottomNavigationView navView, @NonNull TextView textGuideAchievements, @NonNull TextView textGuideButton, @NonNull TextView textGuideLeaderboard, @NonNull TextView textGuideLocalRank, @NonNull Button uiTransferButton, @NonNull ConstraintLayout uiTransferDialog) {
        this.rootView = rootView;
        this.adBanner = adBanner;
        this.adMask = adMask;
        this.buttonSubscribed = buttonSubscribed;
        this.guideMask = guideMask;
        this.guideNavGroup = guideNavGroup;
        this.mainEntryIndicator = mainEntryIndicator;
        this.navHostFragment = navHostFragment;
        this.navView = navView;
        this.textGuideAchievements = textGuideAchievements;
        this.textGuideButton = textGuideButton;
        this.textGuideLeaderboard = textGuideLeaderboard;
        this.textGuideLocalRank = textGuideLocalRank;
        this.uiTransferButton = uiTransferButton;
        this.uiTransferDialog = uiTransferDialog;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must itself be a ConstraintLayout. The lookups search only beneath it, so the
     * root's own id is never among them.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing is reported by name.
        int id;
        // Breaking out of the labeled block leaves id at the lookup that failed. Finishing the
        // block returns the binding, so the code after the block runs only on failure.
        missingId: {
            id = R.id.adBanner;
            // Each lookup's generic result is cast to the declared type, so a view of another
            // class under the id throws ClassCastException here instead of being reported as
            // missing.
            FrameLayout adBanner = ViewBindings.findChildViewById(rootView, id);
            if (adBanner == null) {
                break missingId;
            }
            id = R.id.adMask;
            MaskView adMask = ViewBindings.findChildViewById(rootView, id);
            if (adMask == null) {
                break missingId;
            }
            id = R.id.buttonSubscribed;
            ImageButton buttonSubscribed = ViewBindings.findChildViewById(rootView, id);
            if (buttonSubscribed == null) {
                break missingId;
            }
            id = R.id.guideMask;
            // HoleMaskView and MaskView are custom classes; the layout must use these classes, or
            // subclasses of them, under their ids.
            HoleMaskView guideMask = ViewBindings.findChildViewById(rootView, id);
            if (guideMask == null) {
                break missingId;
            }
            id = R.id.guideNavGroup;
            Group guideNavGroup = ViewBindings.findChildViewById(rootView, id);
            if (guideNavGroup == null) {
                break missingId;
            }
            id = R.id.mainEntryIndicator;
            EntryIndicatorView mainEntryIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mainEntryIndicator == null) {
                break missingId;
            }
            id = R.id.navHostFragment;
            FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
            if (navHostFragment == null) {
                break missingId;
            }
            id = R.id.navView;
            BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }
            id = R.id.textGuideAchievements;
            TextView textGuideAchievements = ViewBindings.findChildViewById(rootView, id);
            if (textGuideAchievements == null) {
                break missingId;
            }
            id = R.id.textGuideButton;
            TextView textGuideButton = ViewBindings.findChildViewById(rootView, id);
            if (textGuideButton == null) {
                break missingId;
            }
            id = R.id.textGuideLeaderboard;
            TextView textGuideLeaderboard = ViewBindings.findChildViewById(rootView, id);
            if (textGuideLeaderboard == null) {
                break missingId;
            }
            id = R.id.textGuideLocalRank;
            TextView textGuideLocalRank = ViewBindings.findChildViewById(rootView, id);
            if (textGuideLocalRank == null) {
                break missingId;
            }
            id = R.id.uiTransferButton;
            Button uiTransferButton = ViewBindings.findChildViewById(rootView, id);
            if (uiTransferButton == null) {
                break missingId;
            }
            id = R.id.uiTransferDialog;
            ConstraintLayout uiTransferDialog = ViewBindings.findChildViewById(rootView, id);
            if (uiTransferDialog == null) {
                break missingId;
            }
            // Every field is non-null at this point; the root cast throws if the layout's top view
            // is some other class.
            return new ActivityMainBinding((ConstraintLayout) rootView, adBanner, adMask, buttonSubscribed, guideMask, guideNavGroup, mainEntryIndicator, navHostFragment, navView, textGuideAchievements, textGuideButton, textGuideLeaderboard, textGuideLocalRank, uiTransferButton, uiTransferDialog);
        }
        // getResourceName renders the failing id by name, for instance a name ending in
        // :id/navView when the bottom navigation is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Raised as NullPointerException, so a layout that drops or renames one of these ids fails
        // at bind time rather than at the first use of the field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
