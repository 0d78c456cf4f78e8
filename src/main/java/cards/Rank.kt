/*
 * Maps card values 1 to 13 to ranks; label gives the short text, and the companion gives the
 * lookup by value.
 */
package cards

/**
 * Card ranks from ACE (1) to KING (13), declared in value order so that
 * `values()[value - 1]` is the rank of that value.
 */
enum class Rank constructor(val value: Int) {

    ACE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6),
    SEVEN(7),
    EIGHT(8),
    NINE(9),
    TEN(10),
    JACK(11),
    QUEEN(12),
    KING(13);

    /**
     * Short label used in Card.toString and in the rank drawable names (num_a, num_2 .. num_10,
     * num_j, num_q, num_k).
     */
    fun label() = when (this) {
        // Only the ace and the face cards get letters, so TEN gives "10".
        ACE -> "A"
        JACK -> "J"
        QUEEN -> "Q"
        KING -> "K"
        else -> value.toString()
    }

    /**
     * byValue indexes values() with value minus 1, so 11 gives index 10, JACK; 0 or 14 fall
     * outside and give null.
     */
    companion object {
        /** The rank with this value, or null outside 1..13. */
        fun byValue(value: Int): Rank? = values().getOrNull(value - 1)

        /** Same as [byValue]. */
        fun fromValue(value: Int): Rank? = byValue(value)
    }
}
