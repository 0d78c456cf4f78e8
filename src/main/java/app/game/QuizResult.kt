/*
 * Quiz response carrying status, quiz state and validation check. Its player status is private.
 */
package app.game

class QuizResult {
    lateinit var status: String
    lateinit var quiz: HomeData.QuizState
    lateinit var validation_check: HomeData.ValidationCheck
    private lateinit var player_status: GameStatus.PlayerStatusBean
}
