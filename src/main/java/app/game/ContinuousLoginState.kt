/*
 * Login-streak fields that are all private, so code outside this class cannot read them.
 */
package app.game

class ContinuousLoginState {
    private var days: Int = 0
    private var pic: String? = null
    private var changed: Boolean = false
}
