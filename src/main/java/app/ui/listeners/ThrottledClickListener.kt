package app.ui.listeners

import android.os.SystemClock
import android.view.View

// Ignores a click that comes within 600 ms of the previous one.
abstract class ThrottledClickListener : View.OnClickListener {
	var lastClickTime = 0L
	
	abstract fun performThrottledAction(view: View)
	
	override fun onClick(v: View) {
		SystemClock.uptimeMillis().let {
			val elapsedRealtime = it - lastClickTime
			// Updated even for dropped clicks, so steady taps 500 ms apart keep being dropped.
			lastClickTime = it
			
			if (elapsedRealtime <= 600) {
				return
			}
		}
		
		performThrottledAction(v)
	}
}
