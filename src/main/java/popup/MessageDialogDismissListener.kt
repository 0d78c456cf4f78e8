/*
 * Clears the activity's hold on the migration dialog once that dialog is dismissed.
 */
package popup

import android.content.DialogInterface
import app.callbacks.BaseActivityWithPopups

/**
 * Dismiss listener of the "data migrated" dialog that CheckAccountCoroutine shows: once that
 * dialog is gone the activity no longer holds it, so a later failed check may show it again.
 */
class MessageDialogDismissListener(private val activity: BaseActivityWithPopups) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // An identity check: if the field already points at a newer dialog, that reference stays.
        if (activity.migrationDialog === dialog) {
            activity.migrationDialog = null
        }
    }
}
