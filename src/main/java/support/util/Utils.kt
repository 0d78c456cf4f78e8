/*
 * Groups small helpers with no shared state of their own. The check functions throw
 * IllegalArgumentException, NullPointerException or IllegalStateException when a condition fails
 * and otherwise return nothing or the checked value. The byte scans read arrays and a ByteMatrix
 * without changing them. The dispatcher getters are the only code that writes, storing dispatchers
 * in the map they are given so later calls reuse them.
 */
package support.util

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import app.bootstrap.y_2
import com.google.zxing.qrcode.encoder.ByteMatrix
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Assorted helpers: argument and state checks, byte-grid scans,
 * child view lookup, cached coroutine dispatchers and color formatting.
 */
object Utils {
    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    fun checkArgumentMessage(expression: Boolean, errorMessage: Any?) {
        if (!expression) {
            // A null errorMessage still gives a message, the text "null", because Kotlin's
            // Any?.toString() handles null.
            throw IllegalArgumentException(errorMessage.toString())
        }
    }

    fun <T> checkNotNull(reference: T?, errorMessage: Any?): T {
        if (reference == null) {
            throw NullPointerException(errorMessage.toString())
        } else {
            return reference
        }
    }

    fun checkState(expression: Boolean, errorMessage: String) {
        if (!expression) {
            throw IllegalStateException(errorMessage)
        }
    }

    fun checkNonNegative(value: Int): Int {
        if (value < 0) {
            throw IllegalArgumentException()
        } else {
            return value
        }
    }

    fun checkNonNegativeMessage(value: Int, errorMessage: String): Int {
        if (value < 0) {
            throw IllegalArgumentException(errorMessage)
        } else {
            return value
        }
    }

    /** Returns false if any byte equal to 1 lies in [start, end), clamped to the array. */
    fun isRangeClear(range: ByteArray, start: Int, end: Int): Boolean {
        // Clamping lets callers pass ranges that run past either end; for example, start -3 and
        // end 99 on a 10-byte array scan indices 0 to 9.
        val clampedStart = maxOf(start, 0)
        val clampedEnd = minOf(end, range.size)
        for (i in clampedStart until clampedEnd) {
            if (range[i] == 1.toByte()) {
                return false
            }
        }
        return true
    }

    /** Returns false if any row in [start, end), clamped to the grid, holds 1 in [column]. */
    fun isColumnRangeClear(range: Array<ByteArray>, column: Int, start: Int, end: Int): Boolean {
        // Only the row range is clamped; a column outside a row's bounds still throws
        // ArrayIndexOutOfBoundsException.
        val clampedStart = maxOf(start, 0)
        val clampedEnd = minOf(end, range.size)
        for (i in clampedStart until clampedEnd) {
            if (range[i][column] == 1.toByte()) {
                return false
            }
        }
        return true
    }

    /** Adds (run length - 2) for every run of five or more equal bytes. */
    fun runLengthPenalty(matrix: ByteMatrix, vertical: Boolean): Int {
        val firstDim = if (vertical) matrix.height else matrix.width
        val secondDim = if (vertical) matrix.width else matrix.height
        val bytes = matrix.array
        var penalty = 0
        for (i in 0..<firstDim) {
            var runLength = 0
            // Starting at -1 makes the first byte open a new run, unless that byte is itself -1.
            var prev = (-1).toByte()
            for (j in 0..<secondDim) {
                val value = if (vertical) bytes[i][j] else bytes[j][i]
                if (value == prev) {
                    runLength++
                } else {
                    if (runLength >= 5) {
                        // Each run of five or more adds its length minus 2: a run of 7 adds 5, a
                        // run of 5 adds 3, and a run of 4 adds nothing.
                        penalty += runLength + 3 - 5
                    }
                    prev = value
                    runLength = 1
                }
            }
            // The last run in a line ends without a change of value, so it is scored here after
            // the inner loop.
            if (runLength >= 5) {
                penalty += runLength + 3 - 5
            }
        }
        return penalty
    }

    /** Searches the children of [view] for a view with the given id. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findChildViewById(view: View?, id: Int): T? {
        if (view !is ViewGroup) {
            return null
        }

        val childCount = view.childCount
        for (index in 0 until childCount) {
            // Only the children's subtrees are searched, not view itself, and the first match in
            // child order wins.
            val targetView = view.getChildAt(index).findViewById<View>(id)
            // The cast is unchecked, so a view of the wrong type fails later, where the caller
            // uses it as T.
            if (targetView != null) return targetView as T
        }

        return null
    }

    /** Builds the selector ".name,.name *". */
    fun formatTag(rawTag: String): String {
        return ".$rawTag,.$rawTag *"
    }

    fun getQueryDispatcher(config: y_2): CoroutineDispatcher {
        val map = config.l_4
        // The dispatcher is created on first use and cached under a fixed key, so later calls with
        // the same config return the same instance.
        var dispatcher = map["QueryDispatcher"]
        if (dispatcher == null) {
            dispatcher = config.b.asCoroutineDispatcher()
            map["QueryDispatcher"] = dispatcher
        }
        return dispatcher as CoroutineDispatcher
    }

    fun getTransactionDispatcher(config: y_2): CoroutineDispatcher {
        val map = config.l_4
        var dispatcher = map["TransactionDispatcher"]
        if (dispatcher == null) {
            dispatcher = config.c.asCoroutineDispatcher()
            map["TransactionDispatcher"] = dispatcher
        }
        return dispatcher as CoroutineDispatcher
    }

    fun toRgbaString(colorArgb: Int): String {
        val argb32Red = Color.red(colorArgb)
        val argb32Green = Color.green(colorArgb)
        val argb32Blue = Color.blue(colorArgb)
        // Alpha is scaled to 0 to 1 and printed with three decimals, so alpha 128 gives 0.502.
        val alpha = Color.alpha(colorArgb).toDouble() / 255
        return String.format("rgba(%d,%d,%d,%.3f)", argb32Red, argb32Green, argb32Blue, alpha)
    }

}
