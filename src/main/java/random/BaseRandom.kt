/*
 * Adapts a java.util.Random to RandomCore by forwarding each method to whatever getImpl returns on
 * that call, so a subclass chooses the source per call.
 */
package random

import java.util.Random

/**
 * [RandomCore] whose values all come from the [Random] returned by [getImpl].
 */
abstract class BaseRandom : RandomCore() {

    abstract fun getImpl(): Random

    /**
     * Keeps the high bits of a full int draw.
     */
    override fun nextBits(bitCount: Int) =
        getImpl().nextInt().takeUpperBits(bitCount)

    override fun nextInt(): Int = getImpl().nextInt()

    override fun nextIntBounded(until: Int) = getImpl().nextInt(until)

    override fun nextBoolean(): Boolean = getImpl().nextBoolean()

    override fun nextLong(): Long = getImpl().nextLong()

    override fun nextDouble(): Double = getImpl().nextDouble()
}
