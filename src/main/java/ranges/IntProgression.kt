/*
 * Rejects a zero step and moves the end back to the last value the step actually reaches.
 * Iteration from first by step therefore lands exactly on last.
 */
package ranges

/**
 * Base of [IntRange]: the values from [first] to [last] by [step]. Stands in for
 * kotlin.ranges.IntProgression, whose constructor is internal to the standard library.
 */
public open class IntProgression(start: Int, endInclusive: Int, public val step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
    }

    public val first: Int = start

    /** The last value reached from [first] by [step] that does not pass endInclusive. */
    public val last: Int = when {
        // For example, 0..10 step 3: mod(10,3)=1 and mod(0,3)=0, so last = 10 - mod(1,3) = 9.
        step > 0 && start < endInclusive -> endInclusive - mod(mod(endInclusive, step) - mod(start, step), step)
        // For example, 10 down to 0 step -3: last = 0 + mod(mod(10,3) - mod(0,3), 3) = 0 + 1 = 1.
        step < 0 && start > endInclusive -> endInclusive + mod(mod(start, -step) - mod(endInclusive, -step), -step)
        else -> endInclusive
    }

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    /**
     * Returns a remainder in 0 until b for positive b, even when a is negative: mod(-7, 3) = 2.
     */
    private fun mod(a: Int, b: Int): Int = ((a % b) + b) % b
}
