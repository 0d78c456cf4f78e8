/*
 * Token response whose token stays null when none is given, with an empty default status.
 */
package app.game

data class GetGcTokenResult(
    val status: String = "",
    val token: String? = null
) {

}
