/*
 * Steps from first toward last by step, up or down, and ends after last is returned.
 */
package ranges

import kotlin.collections.IntIterator
import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, val last: Int, val step: Int) : IntIterator() {
    private var hasRemaining: Boolean = if (step > 0) first <= last else first >= last
    /**
     * When the progression is empty, parking on last makes nextInt throw at once.
     */
    private var nextValue: Int = if (hasRemaining) first else last

    override fun hasNext(): Boolean = hasRemaining

    // Returns the next value of the progression.
    override fun nextInt(): Int {
        val value = nextValue
        // For example, 1 to 5 by 2 yields 1, 3, 5; iteration stops only if last is exactly
        // reachable.
        if (value == last) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        }
        else {
            nextValue += step
        }
        return value
    }
}
