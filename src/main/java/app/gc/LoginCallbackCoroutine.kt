/*
 * Passes homeData's player status to the helper's listener and yields the listener's result, or
 * null when no listener is set.
 */
package app.gc

import app.game.HomeData
import kotlinx.coroutines.CoroutineScope

/**
 * 登录成功回调
 */
class LoginCallbackCoroutine(
    val helper: GcHelper,
    val homeData: HomeData
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // 没有设置回调时返回 null
        return helper.playerStatusListener?.invoke(homeData.player_status)
    }
}
