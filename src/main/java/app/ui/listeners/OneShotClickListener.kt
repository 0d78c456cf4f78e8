package app.ui.listeners

import android.view.View

// Allows one call to performOneShotAction(), after which it is disabled.
abstract class OneShotClickListener : View.OnClickListener {
	var enabled = true
	
	abstract fun performOneShotAction(view: View)
	
	override fun onClick(v: View) {
		if (enabled) {
			// Cleared before the action runs, so a reentrant or failing action leaves the listener
			// disabled.
			enabled = false
			performOneShotAction(v)
		}
	}
}
