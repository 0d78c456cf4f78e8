/*
 * Three-argument Function whose apply maps a P1, P2 and P3 to an R.
 */
package app.function

interface TernaryFunction<P1, P2, P3, R> : Function<R> {
    fun apply(P1: P1, P2: P2, P3: P3): R
}
