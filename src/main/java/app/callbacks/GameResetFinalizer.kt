package app.callbacks

import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.Job

suspend fun gameResetFinalizer(repository: Job, activity: GameActivity) {
    // Loading ends and input is unlocked once the repository job finishes.
    repository.join()
    activity.setLoading(false)
    activity.setBoardEnabled(true)
}
