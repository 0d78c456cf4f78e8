/*
 * Declared as a fun interface, so a Kotlin lambda converts to it directly.
 */
package app.bootstrap

/**
 * A unit of database work run by TypedCallback.apply for kinds other than 0 (the datatransport
 * lambdas merged into that class).
 */
fun interface DatabaseAction {
    fun perform()
}
