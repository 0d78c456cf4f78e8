package app.support

@JvmField
public val emptyArray: Array<Any?> = arrayOfNulls<Any>(0)

/**
 * Copies the elements of this collection into a new array. The array grows when the
 * iterator yields more elements than [size] reported and is trimmed when it yields fewer.
 */
public fun Collection<*>.toArray(): Array<Any?> {
    // The reported size only sets the starting capacity; the iterator decides the final length.
    val size = size
    if (size != 0) {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grows by about 1.5 times. For example, next=4 gives (4*3+1) ushr 1 = 6, and
                    // ushr keeps an overflowed product non-negative.
                    var newSize = next * 3 + 1 ushr 1
                    // If growth cannot exceed next, the size is capped at 2147483645. Once that
                    // cap is already reached, OutOfMemoryError is thrown.
                    if (newSize <= next) {
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than reported are trimmed. For example, a size of 5 with 3
                    // yielded gives a length of 3.
                    return result.copyOf(next)
                }
                index = next
            }
        }
    }
    // Covers both zero size and an iterator that yields nothing. Every such call returns the same
    // shared empty array.
    return emptyArray
}

/**
 * Copies the elements of this collection into [array] if it is large enough, otherwise into a
 * new array of the same component type. When [array] is used and has room left, the slot after
 * the last element is set to null.
 */
public fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size
    var index = 0
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator = iterator()
        if (iterator.hasNext()) {
            @Suppress("UNCHECKED_CAST")
            var result: Array<Any?> =
                if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType,
                    size) as Array<Any?>
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    var newSize = next * 3 + 1 ushr 1
                    if (newSize <= next) {
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // When the caller's array is reused and has room left, a null marks the slot
                    // after the last element.
                    if (result === array) {
                        array[next] = null
                        return array
                    }
                    return result.copyOf(next)
                }
                index = next
            }
        }
        // Reached when the reported size was nonzero but the iterator yielded nothing.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
