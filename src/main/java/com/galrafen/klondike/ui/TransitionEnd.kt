package com.galrafen.klondike.ui

/**
 * Transition completion handler.
 *
 * <p>Clears the transition listener's end callback, re-enables
 * the widget, optionally restores card visibility, and fires the
 * ready callback if one was registered.</p>
 */
class TransitionEnd(private val widget: KlondikeWidget, private val visible: Boolean) : () -> Unit {
    override fun invoke() {
        // onEnd is cleared before the widget is enabled or the ready listener runs.
        widget.transitionListener.onEnd = null
        widget.isEnabled = true
        if (visible) {
            widget.setCardVisibility(true)
        }
        // The ready listener runs last, after enabling and any visibility change.
        widget.onReadyListener?.invoke(widget)
    }
}
