/*
 * Launches the given package with extras when passed true and does nothing on false.
 */
package app.callbacks

import com.galrafen.klondike.app.ui.activities.MainActivity

class OpenAppPageCallback(private val activity: MainActivity, private val packageName: String) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        if (value) {
            activity.launchPackageWithExtras(packageName)
        }
    }
}
