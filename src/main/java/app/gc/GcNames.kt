package app.gc

import app.daily.DbGameInfo
import com.galrafen.klondike.app.db.LocalDatabase
import com.google.firebase.auth.FirebaseUser

// Names the decompiled app/gc helpers use for members that exist under other names.

/** The user's id (FirebaseUser.getUid). */
internal fun FirebaseUser.U0(): String = uid

/** Unsubmitted records since the given time (GameDao.getGameRecords). */
internal suspend fun LocalDatabase.GameDao.getRecords(date: Long): List<DbGameInfo> = getGameRecords(date)

/** Stores the server game id of a record (GameDao.updateGameTimes writes server_id). */
internal suspend fun LocalDatabase.GameDao.submitRecord(id: Long, serverId: Long) = updateGameTimes(id, serverId)

internal val DbGameInfo.gameId: Long? get() = serverId
internal val DbGameInfo.gameType: Int get() = moves
internal val DbGameInfo.gameTime: Long get() = elapsedTime
internal val DbGameInfo.needsSubmit: Boolean get() = finished
