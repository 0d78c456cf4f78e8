/*
 * Holds the challenge node's fields: lastRefill is fixed, while the counters and the started flag
 * can change. Several read-only aliases all return wins or losses.
 */
package stats

/**
 * The player's daily-challenge state as stored under `user/{uid}/challenge` in the Realtime
 * Database: last refill time, wins (0..15), losses (0..3) and whether a game is running.
 */
data class ChallengeStats(
    val lastRefill: Long,
    var wins: Int,
    var losses: Int,
    var gameStarted: Boolean = false,
) {
    // Names other callers read: refillTime (GcHelper), rank = wins and stage = losses (challenge search).
    val refillTime get() = lastRefill
    /**
     * These aliases read the live counters, so they change whenever wins or losses are set.
     */
    val rank get() = wins
    val stage get() = losses
    /** The win count ChallengeFinishContinuation hands to its callback (N-win achievements). */
    val entries get() = wins
}
