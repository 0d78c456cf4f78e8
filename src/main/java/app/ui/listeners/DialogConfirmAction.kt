package app.ui.listeners

import app.function.Supplier
import app.function.UnaryFunction
import app.gc.MessageDialog
import app.support.LambdaBase

class DialogConfirmAction(val dialog: MessageDialog, val resultCallback: UnaryFunction<in Boolean, Unit>) : LambdaBase(0), Supplier<Any> {
	override fun call(): Any? {
		// Dismissal starts before the callback receives true.
		dialog.animateDismiss()
		resultCallback.apply(true)
		return Unit
	}
}
