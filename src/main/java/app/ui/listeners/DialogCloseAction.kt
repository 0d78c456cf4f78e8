package app.ui.listeners

import app.function.Supplier
import app.gc.MessageDialog
import app.support.LambdaBase

class DialogCloseAction(val dialog: MessageDialog) : LambdaBase(0), Supplier<Any> {
	override fun call(): Any? {
		// Closes with no result; returns Unit to satisfy Supplier.
		dialog.animateDismiss()
		return Unit
	}
}
