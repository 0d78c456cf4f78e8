/*
 * Startup coroutine that gets the Tenjin SDK instance for the tenjin_api_key string resource and
 * connects it. The !! throws if no instance was obtained.
 */
package app.callbacks

import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.tenjin.android.TenjinSDK
import kotlinx.coroutines.CoroutineScope

class TenjinInitCoroutine(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val apiKey = activity.getString(R.string.tenjin_api_key)
        val sdk = apiKey?.let {
            TenjinSDK.getInstance(activity, apiKey)
        }
        sdk!!.connect()
    }

}
