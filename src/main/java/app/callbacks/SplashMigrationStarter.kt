package app.callbacks

import com.galrafen.klondike.app.ui.activities.SplashActivity
import kotlinx.coroutines.launch

class SplashMigrationStarter(
    private val activity: SplashActivity,
    private val message: String,
    private val onComplete: () -> Unit
) : (Boolean) -> Unit {
    /**
     * Only a confirmed answer starts the migration; declining goes on to onComplete without it.
     */
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            activity.scope.launch {
                QueryGcTokenFromV1V2V3Job(
                    activity,
                    message,
                    onComplete
                )()
            }
        } else {
            onComplete()
        }
    }
}
