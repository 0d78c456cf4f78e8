/*
 * Routes a view click to one of nine targets through a single listener class. Each constructor
 * stores its argument together with a kind code from 0 to 8, and onClick switches on that code,
 * casts the target back and runs its action. Most actions dismiss a dialog or finish an activity.
 * Because kind and target are final, each instance performs one fixed action for its whole life.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.Group;

import com.galrafen.klondike.app.ui.activities.GuideActivity;
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity;
import com.galrafen.klondike.app.ui.entry.ChallengeFinishedFragment;
import com.galrafen.klondike.app.ui.entry.EntryFragment;

import kotlin.jvm.functions.Function1;
import app.dialog.FieldSettingsDialog;
import app.gc.MessageDialog;
import app.iaa.IaaDialogBase;
import app.iaa.ImageIaa;

public final class ClickActionListener implements View.OnClickListener {
    // Selects which target and action this listener handles.
    public final int kind;
    /**
     * Held as Object and cast in onClick according to kind; each constructor sets both, so the
     * cast always matches the stored type.
     */
    public final Object target;

    public ClickActionListener(MessageDialog t) { this.kind = 0; this.target = t; }
    public ClickActionListener(GuideActivity t) { this.kind = 1; this.target = t; }
    public ClickActionListener(SubscriptionActivity t) { this.kind = 2; this.target = t; }
    public ClickActionListener(ChallengeFinishedFragment t) { this.kind = 3; this.target = t; }
    public ClickActionListener(Function1 t) { this.kind = 4; this.target = t; }
    public ClickActionListener(EntryFragment t) { this.kind = 5; this.target = t; }
    public ClickActionListener(FieldSettingsDialog t) { this.kind = 6; this.target = t; }
    public ClickActionListener(Group t) { this.kind = 7; this.target = t; }
    public ClickActionListener(ImageIaa t) { this.kind = 8; this.target = t; }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: ((MessageDialog) this.target).animateDismiss(); break;
            case 1: ((GuideActivity) this.target).onGuideClicked(); break;
            case 2: {
                SubscriptionActivity activity = (SubscriptionActivity) this.target;
                // The checkbox state is passed back only when the activity returns a result.
                if (activity.showCheckbox) {
                    Intent intent = new Intent();
                    CheckBox checkBox = activity.checkBox;
                    // The notShowAgain extra carries whether the box is ticked at the moment of
                    // the click.
                    intent.putExtra("notShowAgain", checkBox.isChecked());
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                // finish runs in both branches, and when a result is set it is set first, so it is
                // in place before the activity closes.
                activity.finish();
                break;
            }
            case 3: ((ChallengeFinishedFragment) this.target).dismissAllowingStateLoss(); break;
            // The clicked view itself is passed to the function, and its return value is ignored.
            case 4: ((Function1) this.target).invoke(view); break;
            case 5: ((EntryFragment) this.target).showRefillDialog(); break;
            case 6: ((FieldSettingsDialog) this.target).dismissAllowingStateLoss(); break;
            // Hides every view in the group.
            case 7: ((Group) this.target).setVisibility(View.GONE); break;
            // Kind 8, and any value not matched above, treats target as an ImageIaa; only the
            // ImageIaa constructor sets 8.
            default: {
                IaaDialogBase iaa = (ImageIaa) this.target;
                iaa.dismissDialog();
            }
        }
    }
}
