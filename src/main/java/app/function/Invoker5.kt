/*
 * Marker Function type with five parameter types and a result, declaring no members.
 */
package app.function

interface Invoker5<P1, P2, P3, P4, P5, R> : Function<R>
