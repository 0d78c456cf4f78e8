// Stands for kotlinx.coroutines' CoroutineScope helpers under the obfuscated name MessageDialog calls
// (MainScope() and CoroutineScope.cancel(cause)); not OneSignal code despite the package.
package com.onesignal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

object j4_2 {
    /** MainScope(). */
    fun a(): CoroutineScope = MainScope()

    /** scope.cancel() (cause and default-argument mask are not used). */
    fun b(scope: CoroutineScope, cause: Any?, mask: Int) = scope.cancel()
}
