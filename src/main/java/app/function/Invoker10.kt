/*
 * Marker Function type with ten parameter types and a result, declaring no members.
 */
package app.function

interface Invoker10<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R> : Function<R>
