package app.ui.listeners

import app.function.Supplier
import app.function.UnaryFunction
import app.support.LambdaBase

class CallbackTrueAction(val resultCallback: UnaryFunction<in Boolean, Unit>) : LambdaBase(0), Supplier<Any> {
	/**
	 * Reports true only; no dialog is dismissed here.
	 */
	override fun call(): Any? {
		resultCallback.apply(true)
		return Unit
	}
}
