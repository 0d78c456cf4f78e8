/*
 * One-argument Function whose apply maps a single P1 value to an R.
 */
package app.function

interface UnaryFunction<P1, R> : Function<R> {
    fun apply(value: P1): R
}
