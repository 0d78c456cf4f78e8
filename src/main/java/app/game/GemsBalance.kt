/*
 * Holds a gems count with a lateinit status string that must be set before it is read.
 */
package app.game

class GemsBalance {
    lateinit var status: String
    var gems: Int = 0
}
