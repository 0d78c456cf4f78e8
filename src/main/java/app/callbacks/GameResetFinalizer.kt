package app.callbacks

import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.Job

suspend fun gameResetFinalizer(repository: Job, activity: GameActivity) {
    // The loading state and input lock wait until the repository job finishes.
    repository.join()
    activity.setLoading(true)
    activity.setBoardEnabled(false)
}
