/*
 * Throttled click handler that opens the transfer target app. It launches the package with extras
 * when hasPackageMinVersion passes for 10088. Otherwise it opens the store page with the upgrade
 * link. It only logs when no target package is set.
 */
package app.callbacks

import android.util.Log
import android.view.View
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.ui.activities.MainActivity
import app.ui.listeners.ThrottledClickListener

class TargetAppClickHandler(private val activity: MainActivity) : ThrottledClickListener() {

    override fun performThrottledAction(view: View) {
        val packageName = activity.transferHelper.targetPackageName
        if (packageName == null) {
            Log.e(activity.logTag, "No target package name.")
        } else {
            if (UiHelper.hasPackageMinVersion(activity, packageName, 10088)) {
                activity.launchPackageWithExtras(packageName)
            } else {
                UiHelper.openAppInStore(activity, packageName, activity.gcHelper.getUpgradeLink())
            }
        }
    }

}
