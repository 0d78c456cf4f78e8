/*
 * Zero-argument Function whose call produces an R without taking any input.
 */
package app.function

interface Supplier<R> : Function<R> {
    fun call(): R
}
