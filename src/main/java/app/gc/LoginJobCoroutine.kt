/*
 * Coroutine block that calls helper.loginFirebase with 5, ignoring the scope it receives.
 */
package app.gc

import kotlinx.coroutines.CoroutineScope

/**
 * 登录时启动的协程
 */
class LoginJobCoroutine(
    val helper: GcHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.loginFirebase(5)
    }
}
