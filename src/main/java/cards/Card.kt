/*
 * Models a playing card as a suit and rank; two cards are equal when both match.
 */
package cards

class Card(val suit: Suit, val weight: Rank) {

    override fun toString(): String {
        return "${suit.symbol()}${weight.label()}"
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is Card -> return this.suit == other.suit && this.weight == other.weight
            else -> false
        }
    }

    override fun hashCode(): Int {
        // The hash uses the same two fields that equals compares, so equal cards hash alike.
        var result = suit.hashCode()
        result = 31 * result + weight.hashCode()
        return result
    }
}
