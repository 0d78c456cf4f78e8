/*
 * Draws every value from the Random that storage.get() returns.
 */
package random

import java.util.Random

class PerThreadRandom : BaseRandom() {
    val storage = ThreadLocalRandomHolder()

    override fun getImpl(): Random {
        return storage.get()
    }
}
