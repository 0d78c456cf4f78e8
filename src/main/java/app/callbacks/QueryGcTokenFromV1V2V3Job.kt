/*
 * Suspending wrapper that passes a token and a completion callback to the splash activity's token
 * query and navigation.
 */
package app.callbacks

import com.galrafen.klondike.app.ui.activities.SplashActivity

class QueryGcTokenFromV1V2V3Job(
    private val activity: SplashActivity,
    private val token: String,
    private val callback: () -> Unit
) {
    suspend operator fun invoke() {
        activity.queryGcTokenAndNavigate(token, callback)
    }
}
