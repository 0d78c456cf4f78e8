// Stand-in for com.onesignal.z3_2, an R8-merged holder of Kotlin stdlib/kotlinx helpers (not OneSignal):
// kotlin.random's internal fastLog2 and boundsErrorMessage, and kotlinx Executor.asCoroutineDispatcher().
// Only the members random/RandomCore.kt and support/util/Utils.kt call.
package com.onesignal

import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object z3_2 {
    /** Index of the highest set bit (fastLog2): 8 gives 3. */
    fun e(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

    /** Message for an empty random range (boundsErrorMessage). */
    fun a(from: Any, until: Any): String = "Random range is empty: [$from, $until)."

    /** The executor as a coroutine dispatcher (asCoroutineDispatcher). */
    fun f(executor: Executor): CoroutineDispatcher = executor.asCoroutineDispatcher()
}
