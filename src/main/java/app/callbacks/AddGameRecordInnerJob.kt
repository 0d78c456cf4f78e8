/*
 * Suspends until the record id arrives, then sets that game's status to true in LocalDatabase.
 */
package app.callbacks

import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.Deferred

class AddGameRecordInnerJob(private val idDeferred: Deferred<Long>) {
    suspend operator fun invoke() {
        LocalDatabase.updateGameStatus(idDeferred.await(), true)
    }
}
