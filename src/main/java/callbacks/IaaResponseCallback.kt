package callbacks

import android.app.Activity
import commonlib.PreferencesSaverBase

/**
 * What an IAA response is handled with: the activity that gives strings and preferences
 * ([activity]) and the optional click action told once the response is handled ([clickAction]).
 */
class IaaResponseCallback(
    @JvmField val activity: Activity,
    @JvmField val clickAction: PreferencesSaverBase.IaaClickAction?
)
