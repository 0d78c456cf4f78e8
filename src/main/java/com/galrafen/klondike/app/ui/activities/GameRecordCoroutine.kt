/*
 * Suspends until the game id resolves, then passes elapsedTime to the game DAO's updateGameDate
 * for that id; if the deferred fails, await throws and no update runs.
 */
package com.galrafen.klondike.app.ui.activities

import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.Deferred

@Suppress("RedundantSuspendModifier")
suspend fun gameRecordCoroutine(gameId: Deferred<Long>, elapsedTime: Long) {
    val id = gameId.await()
    val roomDb = LocalDatabase.roomDb
    roomDb.gameDao().updateGameDate(id, elapsedTime)
}
