/*
 * Marker Function type with eight parameter types and a result, declaring no members.
 */
package app.function

interface Invoker8<P1, P2, P3, P4, P5, P6, P7, P8, R> : Function<R>
