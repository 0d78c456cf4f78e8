/*
 * Marker Function type with four parameter types and a result, declaring no members.
 */
package app.function

interface Invoker4<P1, P2, P3, P4, R> : Function<R>
