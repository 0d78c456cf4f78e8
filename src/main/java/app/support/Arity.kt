package app.support

/**
 * Acquiring arity integer.
 */
interface Arity<R> : Function<R> {
    /**
     * Number of parameters taken by the implementing function.
     */
    fun getArity(): Int
}
