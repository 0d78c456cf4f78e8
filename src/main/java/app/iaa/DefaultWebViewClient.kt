/*
 * Keeps the shared link handling of IaaWebViewClient but ignores page-finished events, for dialogs
 * shown before loading completes.
 */
package app.iaa

import android.app.Activity
import android.webkit.WebView

class DefaultWebViewClient(iaaDialog: HtmlIaaDialog, activity: Activity, options: IaaDialogBase.ShowOptions) :
    HtmlIaaDialog.IaaWebViewClient(iaaDialog, activity, options) {
    override fun onPageFinished(view: WebView, url: String) {
        // do nothing
    }
}
