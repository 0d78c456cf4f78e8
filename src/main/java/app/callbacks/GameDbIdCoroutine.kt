package app.callbacks

import app.daily.DbGameInfo
import com.galrafen.klondike.app.db.LocalDatabase

/**
 * Adds the game information to the local database and returns its database ID.
 *
 * @param dbGameInfo The game information to add.
 * @return The database ID of the game.
 */
suspend fun gameDbIdCoroutine(dbGameInfo: DbGameInfo): Long {
    // No dispatcher switch happens here, so the caller picks the thread for this insert.
    return LocalDatabase.insertGame(dbGameInfo)
}
