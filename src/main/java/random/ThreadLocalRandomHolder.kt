/*
 * Each thread gets its own Random, built by ThreadLocal on first get.
 */
package random

import java.util.Random

/**
 * One [Random] per thread for [PerThreadRandom], created on a thread's first draw.
 */
class ThreadLocalRandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
