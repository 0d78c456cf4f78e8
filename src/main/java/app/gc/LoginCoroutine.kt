/*
 * Coroutine block that just calls helper.initChallenge, ignoring the scope it receives.
 */
package app.gc

import kotlinx.coroutines.CoroutineScope

/**
 * 登录过程中执行的协程
 */
class LoginCoroutine(
    val helper: GcHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.initChallenge()
    }
}
