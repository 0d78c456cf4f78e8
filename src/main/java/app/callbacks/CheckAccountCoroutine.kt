/*
 * Runs GetGemsNumberControl.start for the logged-in account and uses the result to show or remove
 * a message dialog that cannot be cancelled. Credentials come from the SDK's preferences file. A
 * FAILED result with reason 1 shows the dialog once and keeps it in activity.migrationDialog. Any
 * other outcome, including skipping the check when not logged in, dismisses and clears that
 * dialog.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import app.fennetia.sdk.control.GetGemsNumberControl
import kotlinx.coroutines.CoroutineScope
import app.gc.MessageDialog
import popup.MessageDialogDismissListener

class CheckAccountCoroutine(private val activity: BaseActivityWithPopups) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val gcHelper = activity.mainApp.getGcHelper()
        val gcClient = gcHelper.gcClient
        // Without a login or a client, no request is made and result stays null, so control takes
        // the else branch below.
        val result = if (gcHelper.loggedIn && gcClient != null) {
            // Credentials are stored by the FenneTia SDK in its own preferences file
            val context = gcClient.context
            val packageName = context.packageName
            val username = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getString("Username", null)
            val password = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).getString("Password", null)
            // A missing username or password is sent as an empty string.
            GetGemsNumberControl.start(gcClient.cookieService, packageName, username ?: "", password ?: "")
        } else null
        Log.d("BaseActivityWithPopups", "Check account with GetGemsNumberResult = $result")
        if (result != null && result.status == "FAILED" && result.reason == 1) {
            // migrationDialog holds the dialog already shown, so repeated failed checks never
            // stack a second one.
            if (activity.migrationDialog == null) {
                val dialog = MessageDialog(activity)
                dialog.setTitleText("\u30c7\u30fc\u30bf\u306e\u79fb\u884c\u5b8c\u4e86")
                dialog.setMessage("\u6700\u65b0\u30d0\u30fc\u30b8\u30e7\u30f3\u306b\u30c7\u30fc\u30bf\u304c\u79fb\u884c\u3055\u308c\u307e\u3057\u305f\uff01\u6700\u65b0\u30d0\u30fc\u30b8\u30e7\u30f3\u3067\u3054\u5229\u7528\u3092\u304a\u9858\u3044\u3044\u305f\u3057\u307e\u3059\u3002")
                // With cancel turned off, the back key can't close the dialog; the else branch
                // dismisses it once a later check stops failing.
                dialog.setCancelable(false)
                dialog.setOnDismissListener(MessageDialogDismissListener(activity))
                dialog.show()
                activity.migrationDialog = dialog
            }
        } else {
            // The safe call makes this a no-op when no dialog is shown, and clearing the field
            // lets a later failure show a fresh dialog.
            activity.migrationDialog?.dismiss()
            activity.migrationDialog = null
        }
    }

}
