/*
 * Gems count response with a status and a numeric reason code, defaulting to empty and zero.
 */
package app.game

data class GetGemsNumberResult(
    var status: String = "",
    val gems: Int = 0,
    var reason: Int = 0
) {

}
