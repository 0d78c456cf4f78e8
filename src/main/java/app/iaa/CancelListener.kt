/*
 * Fires only on cancel, such as the back button or a touch outside; loading about:blank replaces
 * the current page.
 */
package app.iaa

import android.content.DialogInterface
import android.webkit.WebView

/**
 * Blanks the full-page IAA's web view when its dialog is cancelled, so the page stops.
 */
class CancelListener(private val webView: WebView) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        webView.loadUrl("about:blank")
    }
}
