/*
 * Shows a web page in a floating dialog. show first dismisses any earlier dialog, then sizes a box
 * 90% of the window wide, with a content area 1.777778 times as tall as it is wide under the
 * header. It builds the dialog and its WebView and applies the title and optional colours from
 * settings. With autoShow the dialog appears at once; otherwise ShowOnLoadWebViewClient shows it
 * after the first page finishes. IaaWebViewClient gives both clients the same link handling.
 */
package app.iaa

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.ActionClickListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.synelix.commonlib.iaa.FocusableWebView
import commonlib.PreferencesSaverBase.IaaClickAction

class HtmlIaaDialog(val settings: HeaderColorSaver) : IaaDialogBase() {


    override fun show(context: Context, options: ShowOptions) {
        // Dismiss previous dialog
        dismissDialog()

        // Calculate webView layout size
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        // Without a WindowManager the size falls back to 0 by 0, which makes show return below
        // before any dialog is created.
        val size = when (windowManager) {
            null -> {
                Log.e("HTMLIaa", "context windowManager is null")
                Point(0, 0)
            }

            else -> {
                val display = windowManager.defaultDisplay
                val windowSize = Point()
                @Suppress("DEPRECATION")
                display.getSize(windowSize)

                // Looks up the platform status bar height by name; a missing resource gives id 0,
                // and the height then counts as 0.
                val statusBarResourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = if (statusBarResourceId > 0) {
                    context.resources.getDimensionPixelSize(statusBarResourceId)
                } else {
                    0
                }

                // Converts an 8dp bottom margin to pixels, e.g. density 2 gives 16.
                val marginBottom = (8 * context.resources.displayMetrics.density).toInt()
                val headerHeight = context.resources.getDimensionPixelSize(R.dimen.iaa_webview_dialog_cancel_height)

                // Example: a 1000 by 1600 window with a 50px status bar, a 16px margin and a 100px
                // header gives maxHeight 1534 and width 900 (integer math), so height would be 100
                // + 1600 = 1700.
                val maxHeight = windowSize.y - statusBarHeight - marginBottom
                var width = windowSize.x * 90 / 100
                // Keep a 16:9 web content area below the header
                var height = headerHeight + (width * 1.777778f).toInt()

                // Too tall, so height is clamped and width shrinks to keep the ratio: in the
                // example, width becomes 1434 / 1.777778 truncated to 806, and height becomes
                // 1534.
                if (height > maxHeight) {
                    width = ((maxHeight - headerHeight) / 1.777778f).toInt()
                    height = maxHeight
                }
                Point(width, height)
            }
        }

        val contentWidth = size.x
        val contentHeight = size.y
        if (contentWidth == 0 || contentHeight == 0) {
            return
        }

        // The dialog needs an Activity; a context that isn't one makes this cast throw
        // ClassCastException.
        val activity = context as Activity

        // Init dialog
        val alertDialog = Dialog(activity).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(R.layout.html_iaa_dialog)
            dialog = it
        }
        val window = dialog?.window ?: run {
            Log.e("HTMLIaa", "alertDialog window is null")
            return
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(contentWidth, contentHeight)

        // Init webView
        val webView = alertDialog.findViewById<FocusableWebView>(R.id.iaaWebView) ?: return
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webChromeClient = WebChromeClient()
        // This is a static switch for every WebView in the process, turned on only when the app is
        // built debuggable.
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // Init header title
        dialog?.findViewById<TextView>(R.id.iaaDialogHeaderTextView)?.let { textView ->
            textView.text = settings.title
            // Colours are optional; when present, Color.parseColor must accept them (e.g. #RRGGBB
            // or #AARRGGBB), or it throws IllegalArgumentException.
            settings.headerTextColor?.let { textView.setTextColor(Color.parseColor(it)) }
        }

        // Init header bar background color
        dialog?.findViewById<RelativeLayout>(R.id.iaaDialogHeaderRelativeLayout)?.let { relativeLayout ->
            settings.headerBgColor?.let {
                relativeLayout.setBackgroundColor(Color.parseColor(it))
            }
        }

        // Init close button
        dialog?.findViewById<TextView>(R.id.closeIaaDialogTextView)?.let { textView ->
            textView.setOnClickListener(ActionClickListener(webView, this))
            settings.headerCloseBtnColor?.let {
                textView.setTextColor(Color.parseColor(it))
            }
        }

        alertDialog.setOnCancelListener(CancelListener(webView))

        // Set url
        if (options.autoShow) {
            val url = settings.url
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            webView.loadUrl(url)
            webView.webViewClient = DefaultWebViewClient(this, activity, options)
            try {
                // Dialog.show can throw, e.g. when the activity's window token is gone; the
                // exception is only printed and the dialog stays hidden.
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Deferred path: the dialog stays hidden until ShowOnLoadWebViewClient sees the first
            // page finish.
            webView.loadUrl(settings.url)
            webView.webViewClient = ShowOnLoadWebViewClient(activity, webView, options, this)
        }

    }

    open class IaaWebViewClient(
        private val iaaDialog: HtmlIaaDialog,
        private val activity: Activity,
        private val options: IaaDialogBase.ShowOptions
    ) : WebViewClient() {

        fun handleUrl(activity: Activity, listener: IaaClickAction?, view: WebView, url: String): Boolean {
            if (listener != null) {
                return listener.handle(activity, url)
            }
            if (url.contains("market://")) {
                iaaDialog.dismissDialog()
            }
            return IaaClickAction().handle(activity, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleUrl(activity, options.listener, view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleUrl(activity, options.listener, view, request.url.toString())
        }


    }

}
