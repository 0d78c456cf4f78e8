/*
 * A no-argument Supplier that starts the given MessageDialog's dismiss animation each time it is
 * called.
 */
package app.ui.listeners

import app.function.Supplier
import app.gc.MessageDialog
import app.support.LambdaBase

class DialogCloseAction(val dialog: MessageDialog) : LambdaBase<Unit>(0), Supplier<Unit> {
	override fun call() {
		dialog.animateDismiss()
		return Unit
	}
}
