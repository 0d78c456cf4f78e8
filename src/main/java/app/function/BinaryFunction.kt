/*
 * Two-argument Function whose apply2 maps a P1 and a P2 to an R.
 */
package app.function

interface BinaryFunction<P1, P2, R> : Function<R> {
    fun apply2(P1: P1, P2: P2): R
}
