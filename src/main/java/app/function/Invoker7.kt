/*
 * Marker Function type with seven parameter types and a result, declaring no members.
 */
package app.function

interface Invoker7<P1, P2, P3, P4, P5, P6, P7, R> : Function<R>
