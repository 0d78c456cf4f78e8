/*
 * Response carrying only a lateinit status, which throws if read before it is assigned.
 */
package app.game

class StatusResult {
    lateinit var status: String
}
