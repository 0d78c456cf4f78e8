/*
 * Builds a finished-game record for the current challenge, using level as gameType and time as
 * gameTime, and hands it to the helper with the ad data so it can run as a coroutine block.
 */
package app.gc

import app.ads.AdHelper
import app.fennetia.sdk.control.SolitaireGameInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 提交挑战结果
 */
class ChallengeResultSubmit(
    val helper: GcHelper,
    val level: Int,
    val time: Long,
    val adsData: AdHelper.AdsData
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 检查是否有 gameId
        val challengeGameId = helper.challengeGameId ?: return

        // 构建游戏信息并提交
        val gameInfo = SolitaireGameInfo(
            gameId = challengeGameId.toLong(),
            gameType = level,
            gameTime = time,
            gameState = true,
            needsSubmit = true
        )

        // Nothing is built or sent when challengeGameId is null, and the value addGameRecord
        // returns is not used.
        helper.addGameRecord(gameInfo, adsData)
    }
}
