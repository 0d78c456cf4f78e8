/*
 * A one-shot click listener: the first click dismisses the dialog and completes its pending
 * continuation, if any, with "positive".
 */
package app.ui.listeners

import android.view.View
import app.gc.MessageDialog

class DismissPositiveClick(val dialog: MessageDialog) : OneShotClickListener() {
	override fun performOneShotAction(v: View) {
		dialog.dismiss()
		dialog.resultContinuation?.complete("positive")
	}
}
