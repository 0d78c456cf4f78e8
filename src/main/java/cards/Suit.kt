/*
 * Lists the four suits with values 1 to 4, one-letter symbols and a black-or-red test, and fills
 * byValue so a value maps back to its suit.
 */
package cards

import java.util.HashMap

enum class Suit constructor(val value: Int) {

    CLUBS(1),
    DIAMONDS(2),
    HEARTS(3),
    SPADES(4);

    fun isBlack(): Boolean = this == CLUBS || this == SPADES

    fun symbol() = when (this) {
        CLUBS -> "C"
        DIAMONDS -> "D"
        HEARTS -> "H"
        SPADES -> "S"
    }

    companion object {
        val byValue: HashMap<Int, Suit> = HashMap()

        init {
            values().forEach { suit -> byValue[suit.value] = suit }
        }
    }
}
