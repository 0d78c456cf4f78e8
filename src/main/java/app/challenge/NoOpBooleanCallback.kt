/*
 * Boolean callback that accepts any value and does nothing.
 */
package app.challenge

object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
