/*
 * Holds only a nested interface: the read-only view of a player's gem balance and ticket refill
 * state, with both refill times in seconds.
 */
package model

/**
 * Names GcHelper uses for the game server's player-status block (app.game.GameStatus.PlayerStatusBean
 * implements PlayerStatus).
 */
class EarnEntryResult {
    interface PlayerStatus {
        /** Gem balance (total_entry). */
        val entry: Int
        /** Tickets left (remain_chances). */
        val tickets: Int
        /** Ticket cap (limited_chances). */
        val ticketsMax: Int
        /** Seconds per ticket refill (refill_period). */
        val refillInterval: Long
        /** Seconds until the next ticket (remain_refill_time). */
        val refillRemaining: Long
    }
}
