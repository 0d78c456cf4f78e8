package cards

class FlipCard(
    var card: Card,
    var faceUp: Boolean
) {

    fun flip() {
        faceUp = !faceUp
    }

    // Suit in the high nibble, weight in the low nibble, bit 6 set when faceUp is true.
    fun encode(): Byte {
        // Example: HEARTS (3), weight value 5, face up gives (2 shl 4) + 5 = 37, then or 64 = 101.
        return (((card.suit.value - 1) shl 4) + card.weight.value or if (faceUp) 0b01000000 else 0).toByte()
    }

    override fun toString(): String {
        return (if (faceUp) "." else "#") + card
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is FlipCard -> {
                this.card == other.card && this.faceUp == other.faceUp
            }
            else -> false
        }
    }

    /**
     * Includes faceUp because equals does, so the same card face up and face down hash apart.
     */
    override fun hashCode(): Int {
        var result = card.hashCode()
        result = 31 * result + (if (faceUp) 1 else 0)
        return result
    }
}
