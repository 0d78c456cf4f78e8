/*
 * Marker Function type with six parameter types and a result, declaring no members.
 */
package app.function

interface Invoker6<P1, P2, P3, P4, P5, P6, R> : Function<R>
