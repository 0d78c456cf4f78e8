/*
 * Update response carrying only a status string, which defaults to empty.
 */
package app.game

data class UpdateGameDataResult(
    val status: String = ""
)
