/*
 * Shows a subclass's popup over an activity once the activity's window can take it. init tries at
 * once and, on failure, retries every two seconds in scope until tryShow succeeds.
 */
package achievement.popup

import android.app.Activity
import android.view.WindowManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

abstract class BasePopup(val activity: Activity) {

    val scope = MainScope() + CoroutineName("BasePopup")

    fun init() {
        if (tryShow().not()) {
            // retry later
            scope.launch(Dispatchers.Main) {
                do {
                    delay(2000)
                } while (tryShow().not())
            }
        }
    }

    /**
     * @return whether a window is requested successfully
     */
    fun tryShow(): Boolean {
        // Returns false when the activity has no window, its decor view isn't shown, or showPopup
        // throws BadTokenException; other exceptions propagate.
        val activityWindow = activity.window?.decorView ?: return false
        if (!activityWindow.isShown) {
            // activity is not in foreground
            return false
        }

        try {
            showPopup()
        } catch (e: WindowManager.BadTokenException) {
            // the window token is not usable yet
            return false
        }

        return true
    }

    abstract fun showPopup()
}
