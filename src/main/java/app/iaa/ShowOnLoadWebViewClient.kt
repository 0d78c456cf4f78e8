/*
 * Shows the hidden dialog when the first page finishes loading. The WebView's firstLoad flag makes
 * later page loads do nothing, and a finishing or destroyed activity skips the show without
 * clearing the flag.
 */
package app.iaa

import android.app.Activity
import android.webkit.WebView
import com.synelix.commonlib.iaa.FocusableWebView

class ShowOnLoadWebViewClient(
    private val activity: Activity,
    private val webView: FocusableWebView,
    private val options: IaaDialogBase.ShowOptions,
    private val iaaDialog: HtmlIaaDialog
) : HtmlIaaDialog.IaaWebViewClient(iaaDialog, activity, options) {

    override fun onPageFinished(view: WebView, url: String) {
        if (activity.isFinishing || activity.isDestroyed || !webView.firstLoad) {
            return
        }
        webView.firstLoad = false
        try {
            iaaDialog.dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
