package com.synelix.commonlib.iaa

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that requests focus when touched and always reports itself
 * as a text editor, so that the soft keyboard can be shown for its inputs.
 */
class FocusableWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    @JvmField
    var focusable = true

    /** True until the first page has finished loading; ShowOnLoadWebViewClient shows the dialog then. */
    @JvmField
    var firstLoad = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Focus is requested before the event reaches WebView, so the page sees it already
            // focused.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP ->
                // Take focus on touch so the page can receive key input.
                if (!hasFocus()) requestFocus()
        }

        // The event is always passed on; focus handling never consumes it.
        return super.onTouchEvent(ev)
    }

    /** Always returns {@code true} so that the keyboard can be shown. */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
