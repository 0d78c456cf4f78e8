// Stand-in for com.onesignal.z3_2, an R8-merged holder of Kotlin stdlib/kotlinx helpers (not OneSignal):
// kotlin.random's internal fastLog2 and boundsErrorMessage. Only the members random/RandomCore.kt calls.
package com.onesignal

object z3_2 {
    /** Index of the highest set bit (fastLog2): 8 gives 3. */
    fun e(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

    /** Message for an empty random range (boundsErrorMessage). */
    fun a(from: Any, until: Any): String = "Random range is empty: [$from, $until)."
}
