package com.galrafen.klondike.app.data

import app.game.RankingResult

/**
 * How a leaderboard score is shown: a plain number, or milliseconds as a time.
 */
enum class LeaderboardFormat { Points, Time }

/**
 * One leaderboard row: rank, username and score. A null rank or score shows as empty text.
 */
data class LeaderboardEntry(
    val format: LeaderboardFormat,
    val rank: Int?,
    val username: String,
    val score: Long?
) {
    /** A row from the server's ranking; a score that is not a number shows as empty. */
    constructor(format: LeaderboardFormat, user: RankingResult.RankingUser)
            : this(format, user.rank, user.nickname, user.score.toLongOrNull())

    /** A row with only a username, as shown before the ranking loads. */
    constructor(format: LeaderboardFormat, username: String) : this(format, null, username, null)
}
