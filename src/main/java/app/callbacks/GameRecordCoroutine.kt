/*
 * Stores a game record, spends a ticket for the next game, then updates the notice shown when no
 * tickets or gems remain.
 */
package app.callbacks

import android.view.View
import app.daily.DbGameInfo
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.GameActivity
import kotlinx.coroutines.async

suspend fun gameRecordCoroutine(activity: GameActivity, record: DbGameInfo) {
    // The insert runs as a deferred, so later steps can await the database id.
    val dbId = activity.scope.async { LocalDatabase.insertGame(record) }
    activity.setPendingRecord(record, dbId)
    GameActivity.saveRecord(
        activity, record,
        dbId
    )
    activity.gcHelper.deductTicketToStartNewGame()
    // The notice shows only when no consume chances remain. For example, 0 shows it and 1 hides
    // it.
    activity.binding.textNoTicketNoGem.visibility = if(LocalDatabase.currentConsumeChance > 0 )View.GONE else View.VISIBLE
}
