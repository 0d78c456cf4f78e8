/*
 * Base for dialogs that keep their Dialog in a shared field: subclasses create it in show after
 * calling dismissDialog, which closes it and forgets it.
 */
package app.iaa

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import commonlib.PreferencesSaverBase.IaaClickAction

abstract class IaaDialogBase {
    var dialog: Dialog? = null

    /**
     * Closes the dialog only while it is showing. When its context wraps an Activity, it also
     * requires that activity to be neither finishing nor destroyed.
     */
    fun dismissDialog() {
        try {
            dialog?.let {
                if (it.isShowing) {
                    val context = it.context
                    if (context is ContextWrapper) {
                        val baseContext = context.baseContext
                        // Only dismiss while the owning activity is still alive
                        if (baseContext is Activity) {
                            if (!baseContext.isFinishing && !baseContext.isDestroyed) {
                                dialog?.dismiss()
                            }
                        } else {
                            dialog?.dismiss()
                        }
                    } else {
                        dialog?.dismiss()
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared even when nothing was dismissed or dismiss threw, so the next show starts
            // without a stale dialog.
            dialog = null
        }
    }

    abstract fun show(context: Context, options: ShowOptions)

    fun interface PreferencesSaver {

        fun save(context: Context, preferences: SharedPreferences)
    }

    /**
     * listener, when non-null, replaces the default URL handling; autoShow chooses between showing
     * at once and showing after the first page load.
     */
    class ShowOptions(val listener: IaaClickAction?, val autoShow: Boolean)
}
