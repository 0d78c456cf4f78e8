/*
 * Calls the optional callback with true on any dismissal, whatever closed the dialog; with a null
 * callback, dismissal does nothing more.
 */
package app.gc

import android.content.DialogInterface

/**
 * Dismiss listener of the "play/install other games" dialog shown by GcHelper.recommendGame: tells
 * the caller's listener that a game was recommended once the dialog is closed.
 */
class InstallGamesDialogListener(private val listener: ((Boolean) -> Unit)?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        listener?.invoke(true)
    }
}
