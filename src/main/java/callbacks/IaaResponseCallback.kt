package callbacks

import android.app.Activity
import commonlib.PreferencesSaverBase

/**
 * What an IAA response is handled with: the activity that gives strings and preferences
 * ([first]) and the optional click action told once the response is handled ([second]).
 */
class IaaResponseCallback(
    @JvmField val first: Activity,
    @JvmField val second: PreferencesSaverBase.IaaClickAction?
)
