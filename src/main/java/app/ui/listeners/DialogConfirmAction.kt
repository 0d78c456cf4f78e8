/*
 * A Supplier that starts the dialog's dismiss animation, then passes true to the callback, so
 * closing begins before the result is handled.
 */
package app.ui.listeners

import app.function.Supplier
import app.function.UnaryFunction
import app.gc.MessageDialog
import app.support.LambdaBase

class DialogConfirmAction(val dialog: MessageDialog, val resultCallback: (Boolean) -> Unit) : LambdaBase<Unit>(0), Supplier<Unit> {
	override fun call() {
		dialog.animateDismiss()
		resultCallback(true)
		return Unit
	}
}
