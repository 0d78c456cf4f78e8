package challenge

/**
 * The daily-challenge state as app.daily.FirebaseDatabase names it (one class: stats.ChallengeStats).
 */
typealias ChallengeStats = stats.ChallengeStats
