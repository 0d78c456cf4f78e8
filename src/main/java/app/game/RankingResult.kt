/*
 * Leaderboard response holding the player's own row, the leaders and the last update time.
 * usernames maps the leaders to their nicknames, in list order. Because leaders starts empty, a
 * fresh instance gives an empty list.
 */
package app.game

class RankingResult {
    lateinit var status: String
    lateinit var current_user: RankingUser
    lateinit var last_update_time: String
    var leaders: ArrayList<RankingUser> = ArrayList()
    private lateinit var higher_ranked_user: RankingUser
    /** The player's own row, as the leaderboard and opponent-name readers call it. */
    val currentUser get() = current_user
    val usernames get() = leaders.map { it.nickname }

    class RankingUser {
        private var user_id: Int = 123
        var rank: Int = 0
        var nickname: String = ""
        var score: String = ""
        private var consume_chances: Boolean = true
        private var challengable: Boolean = false

        /**
         * An empty companion lets extension functions be declared on RankingUser.Companion.
         */
        companion object
    }

    companion object
}
