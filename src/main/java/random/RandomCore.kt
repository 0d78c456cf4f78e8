/*
 * Defines the random-number contract that the range methods build on: subclasses supply raw draws,
 * and RandomCore turns them into values in [from, until) for ints, longs and doubles. Each range
 * method first rejects an empty or inverted range. It then uses a bit draw when the size is a
 * power of two, a rejection loop around a modulo otherwise, and plain redraws when the span
 * overflows. DefaultRandom forwards every call to platformRandom and serializes as a singleton
 * that resolves back to defaultRandom.
 */
package random

import com.onesignal.z3_2
import kotlin.math.nextDown
import java.io.Serializable

abstract class RandomCore {

    abstract fun nextInt(): Int

    abstract fun nextIntBounded(until: Int): Int

    abstract fun nextLong(): Long

    abstract fun nextBoolean(): Boolean

    abstract fun nextDouble(): Double

    abstract fun nextBits(bitCount: Int): Int

    open fun nextIntRange(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        val size = until - from
        // Int.MIN_VALUE here is a span of exactly 2^31, which passes the power-of-two test below;
        // other non-positive sizes come from overflowed spans and go to the redraw loop.
        if (size > 0 || size == Int.MIN_VALUE) {
            // True only for powers of two: 8 and -8 gives 8, while 12 and -12 gives 4.
            if ((size and -size) == size) {
                val nextNumber = nextBits(z3_2.e(size))
                return from + nextNumber
            } else {
                var bits: Int
                var result: Int
                do {
                    bits = nextInt().ushr(1)
                    result = bits % size
                } while (bits - result + (size - 1) < 0)
                return from + result
            }
        }

        // Reached when until - from overflows, e.g. from -2000000000 to 2000000000; whole ints are
        // redrawn until one falls inside, about 93% of draws succeeding.
        while (true) {
            val rnd = nextInt()
            if (rnd in from until until) return rnd
        }
    }

    open fun nextLongRange(from: Long, until: Long): Long {
        checkRangeBounds(from, until)

        val size = until - from

        if (size > 0) {
            val rnd = when {
                (size and -size) == size -> {
                    val low = size.toInt()
                    val high = (size ushr 32).toInt()

                    // A single-bit size in the low word uses nextBits; exactly 2^32 takes any
                    // unsigned 32-bit value; larger sizes shift nextBits high bits above a full
                    // unsigned low word.
                    when {
                        // The mask drops sign extension so the value stays non-negative.
                        low != 0 -> nextBits(z3_2.e(low)).toLong() and 0xffffffffL
                        high == 1 -> nextInt().toLong() and 0xffffffffL
                        else ->
                            (nextBits(z3_2.e(high)).toLong() shl 32) + (nextInt().toLong() and 0xffffffffL)

                    }
                }
                else -> {
                    var bits: Long
                    var result: Long
                    // Same rejection rule as nextIntRange, applied to 63-bit non-negative draws.
                    do {
                        bits = nextLong().ushr(1)
                        result = bits % size
                    } while (bits - result + (size - 1) < 0L)
                    result
                }
            }
            return from + rnd
        }

        // size <= 0 here means the span overflowed Long, Long.MIN_VALUE included, so full longs
        // are redrawn until one lands in range.
        while (true) {
            val rnd = nextLong()
            if (rnd in from until until) return rnd
        }
    }

    /**
     * until must be positive, or checkRangeBounds throws.
     */
    open fun nextLongBounded(until: Long): Long =
        nextLongRange(0, until)

    open fun nextDoubleRange(from: Double, until: Double): Double {
        checkRangeBounds(from, until)

        val size = until - from

        val rnd: Double = when {  // a size that overflows to infinity is drawn as two halves
            size.isInfinite() && from.isFinite() && until.isFinite() -> {
                // With from = -Double.MAX_VALUE and until = Double.MAX_VALUE, until/2 - from/2 is
                // Double.MAX_VALUE and finite, so the two halves are added to from one at a time.
                val half = (until / 2 - from / 2) * nextDouble()
                from + half + half
            }

            else -> from + nextDouble() * size  // Range usually has a finite size.
        }

        // keep the result strictly below the exclusive upper bound
        return if (rnd >= until) until.nextDown() else rnd
    }

}

class DefaultRandom : RandomCore(), Serializable {
    /**
     * Serialization writes the shared DefaultSingleton.instance instead of this object.
     */
    private fun writeReplace(): Any = DefaultSingleton.instance

    class DefaultSingleton : Serializable {
        companion object {
            private const val serialVersionUID: Long = 0L
            val instance = DefaultSingleton()
        }

        /**
         * On deserialization the singleton is replaced by defaultRandom, so each deserialized copy
         * becomes that shared instance.
         */
        private fun readResolve(): Any = defaultRandom
    }

    override fun nextInt(): Int = platformRandom.nextInt()
    override fun nextIntBounded(until: Int): Int = platformRandom.nextIntBounded(until)
    override fun nextIntRange(from: Int, until: Int): Int = platformRandom.nextIntRange(from, until)
    override fun nextLong(): Long = platformRandom.nextLong()
    override fun nextLongBounded(until: Long): Long = platformRandom.nextLongBounded(until)
    override fun nextLongRange(from: Long, until: Long): Long = platformRandom.nextLongRange(from, until)
    override fun nextBoolean(): Boolean = platformRandom.nextBoolean()
    override fun nextDouble(): Double = platformRandom.nextDouble()
    override fun nextDoubleRange(from: Double, until: Double): Double = platformRandom.nextDoubleRange(from, until)

    override fun nextBits(bitCount: Int): Int = platformRandom.nextBits(bitCount)
}

// upper bitCount bits of this value, or 0 when bitCount is 0
internal fun Int.takeUpperBits(bitCount: Int): Int = (this).ushr(32 - bitCount) and (-bitCount).shr(31)
/**
 * Built once from service.ServiceFactory when top-level values initialize; every DefaultRandom
 * method delegates to it.
 */
val platformRandom: RandomCore = service.ServiceFactory().createService()

val defaultRandom: DefaultRandom = DefaultRandom()

/**
 * Throws IllegalArgumentException with the message from z3_2.a unless until > from, so from ==
 * until fails as an empty range.
 */
internal fun checkRangeBounds(from: Int, until: Int) {
    require(until > from) { z3_2.a(from, until) }
}

internal fun checkRangeBounds(from: Long, until: Long) {
    require(until > from) { z3_2.a(from, until) }
}

/**
 * A NaN in either bound also fails, since any comparison with NaN is false.
 */
internal fun checkRangeBounds(from: Double, until: Double) {
    require(until > from) { z3_2.a(from, until) }
}
