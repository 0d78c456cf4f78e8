/*
 * Re-sends stored game records to the server. The outer block claims the helper's isResubmitting
 * flag, loads records by the start of the current GMT+9 day, and runs one ResubmitRecordCoroutine
 * per record concurrently. It clears the flag once all of them finish.
 */
package app.gc

import app.ads.AdHelper
import app.daily.DbGameInfo
import app.fennetia.sdk.control.SolitaireGameInfo
import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.TimeZone

/**
 * 尝试重新提交游戏记录
 */
class TryResubmitGameRecords(
    val helper: GcHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 已有补发在进行中则直接返回，否则标记为进行中
        if (helper.isResubmitting.getAndSet(true)) {
            return
        }

        // 以 GMT+9 的当前时间为基准，清零小时、分、秒、毫秒
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"))
        calendar.timeInMillis = System.currentTimeMillis()
        // Example: at 15:30 GMT+9 the calendar becomes 00:00 of that same GMT+9 day, and
        // timeInMillis is that instant in epoch milliseconds.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val records = LocalDatabase.roomDb.gameDao().getGameRecords(calendar.timeInMillis)

        // 并发补发每条记录并等待全部完成
        records.map { record ->
            scope.async(block = ResubmitRecordCoroutine(record, helper))
        }.awaitAll()

        helper.isResubmitting.set(false)
    }

    companion object {
        /**
         * 重新提交单个游戏记录
         */
        class ResubmitRecordCoroutine(
            val record: DbGameInfo,
            val helper: GcHelper
        ) : suspend (CoroutineScope) -> Unit {

            /**
             * Gets a server game id, marks the record submitted, and for finished records submits
             * it, undoing the mark on failure.
             */
            override suspend fun invoke(scope: CoroutineScope) {
                // 记录中没有 gameId 时从 helper 获取，并在后台写回数据库
                var gameId: Long? = record.serverId
                // A new id is written back in a separately launched job, so this block continues
                // without waiting for the database update.
                if (gameId == null) {
                    gameId = helper.gcNewGameId()
                    if (gameId != null) {
                        scope.launch {
                            LocalDatabase.roomDb.gameDao().updateServerId(record.recordId, gameId as Long)
                        }
                    }
                }
                if (gameId == null) {
                    return
                }

                // 设置提交状态
                LocalDatabase.setSubmitted(record.recordId, true)

                if (!record.finished) {
                    return
                }

                // 提交记录，未成功时恢复提交状态
                val gameInfo = SolitaireGameInfo(
                    gameId = gameId,
                    gameType = record.moves,
                    gameTime = record.elapsedTime,
                    gameState = true
                )
                val result = helper.addGameRecord(gameInfo, AdHelper.AdsData())
                // A null result, or any status other than SUCCESS, sets the record back to
                // unsubmitted.
                if (result?.status != "SUCCESS") {
                    LocalDatabase.setSubmitted(record.recordId, false)
                }
            }
        }
    }
}
