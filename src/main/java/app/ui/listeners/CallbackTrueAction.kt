/*
 * Adapts a Boolean callback into a no-argument Supplier that reports true on each call.
 */
package app.ui.listeners

import app.function.Supplier
import app.function.UnaryFunction
import app.support.LambdaBase

class CallbackTrueAction(val resultCallback: (Boolean) -> Unit) : LambdaBase<Unit>(0), Supplier<Unit> {
	override fun call() {
		resultCallback(true)
		return Unit
	}
}
