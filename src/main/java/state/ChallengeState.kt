package state

/**
 * The daily challenge state as GcHelper names it (one class: stats.ChallengeStats).
 */
typealias ChallengeState = stats.ChallengeStats
