/*
 * Drives the card engine directly, with no Android classes. It covers a fresh deal, rule checks on
 * hand-built positions, stock recycling, undo and the saved-game byte format. Hand-built positions
 * go through the same byte constructor that restores saved games, so every rule test also
 * exercises the parser. Tableau columns, foundations and the waste are addressed by index; in the
 * tableau calls the third argument is the index of the card where the moved run starts.
 */
package cards

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

/**
 * The Klondike rules the game rests on: the deal, legal and illegal moves, the stock, undo and the
 * saved-game format. Plain JUnit: the engine touches no Android class.
 */
class KlondikeTest {

    /** A card; [hidden] is the engine's faceUp flag, which is set on face-down cards. */
    private fun card(suit: Suit, rank: Int, hidden: Boolean = false) = FlipCard(Card(suit, Rank.byValue(rank)!!), hidden)

    /** Builds a position through the saved-game format: foundations as suit shl 4 or count. */
    private fun position(
        piles: List<List<FlipCard>>,
        waste: List<FlipCard> = emptyList(),
        stock: List<FlipCard> = emptyList(),
        foundations: List<Int> = listOf(0, 0, 0, 0),
    ): Klondike {
        // The four leading zero bytes fill the undo-count slot that undoRestoresThePosition skips
        // over.
        val bytes = ArrayList<Byte>()
        repeat(4) { bytes.add(0) }
        foundations.forEach { bytes.add(it.toByte()) }
        repeat(2) { bytes.add(0) }
        (listOf(waste, stock) + piles + List(7 - piles.size) { emptyList() }).forEach { deck ->
            deck.forEach { bytes.add(it.encode()) }
            bytes.add(-1)
        }
        // With no cards at all the record is 21 bytes long: 4 + 4 + 2 leading bytes, nine -1 deck
        // ends, then these two bytes.
        bytes.add(-1)
        bytes.add(0)
        return Klondike(bytes.toByteArray())
    }

    @Test
    fun dealIsCompleteAndWinnable() {
        val game = Klondike()
        val all = game.tableau.flatten() + game.stock
        assertEquals(52, all.map { it.card }.toSet().size)
        assertEquals(24, game.getStockSize())
        assertTrue(game.getWaste().isEmpty())
        // Column i holds i + 1 cards, and only its last card has faceUp false. For example, the
        // third column maps to [true, true, false].
        game.tableau.forEachIndexed { i, pile ->
            assertEquals(i + 1, pile.size)
            // Only the top card of each column is face up.
            assertEquals(List(i) { true } + false, pile.map { it.faceUp })
        }
        // The deal stores how many hint moves solve it. Playing exactly that many hints must win,
        // so every deal is solvable by its own hint sequence.
        assertTrue(game.movesByHint in 1..150)
        repeat(game.movesByHint) { game.applyMove(game.findHint()) }
        assertTrue(game.isWon())
    }

    @Test
    fun tableauMoves() {
        val game = position(
            listOf(
                listOf(card(Suit.CLUBS, 2, true), card(Suit.SPADES, 7)),
                listOf(card(Suit.SPADES, 5, true), card(Suit.HEARTS, 6)),
                listOf(card(Suit.DIAMONDS, 13)),
                listOf(),
                listOf(card(Suit.CLUBS, 6)),
                listOf(card(Suit.CLUBS, 7, true)),
                listOf(card(Suit.DIAMONDS, 8)),
            )
        )
        // C6 onto S7 is refused because both cards are black.
        assertFalse("same colour", game.moveStack(4, 0, 0))
        assertFalse("only a King on an empty column", game.moveStack(4, 3, 0))
        assertFalse("a face-down card cannot move", game.moveStack(0, 3, 0))
        // The target H6 would fit on C7, but the move is refused because that C7 is face-down.
        assertFalse("nothing goes onto a face-down card", game.moveStack(1, 5, 1))
        assertTrue(game.moveStack(2, 3, 0))
        // H6 onto S7 uncovers S5, and the last move records that a card was revealed.
        assertTrue(game.moveStack(1, 0, 1))
        assertFalse("the uncovered card turns face up", game.tableau[1].last().faceUp)
        assertEquals(true, game.peekLastMove()!!.revealed)
        // A run moves with the card it starts at.
        assertTrue(game.moveStack(0, 6, 1))
        assertEquals(listOf("D8", "S7", "H6"), game.tableau[6].map { it.card.toString() })
    }

    @Test
    fun foundationMoves() {
        val game = position(
            listOf(
                listOf(card(Suit.SPADES, 1)),
                listOf(card(Suit.SPADES, 2)),
                listOf(card(Suit.HEARTS, 3)),
            ),
            waste = listOf(card(Suit.HEARTS, 1)),
        )
        // The waste is addressed as -1. S2 cannot open an empty foundation.
        assertFalse("a foundation starts with an Ace", game.moveToFoundation(1, 0))
        assertTrue(game.moveToFoundation(-1, 0))
        assertTrue(game.moveToFoundation(0, 1))
        // Foundation 0 now holds the Ace of hearts, so S2 is refused there even though 2 follows
        // Ace.
        assertFalse("a suit stays on its foundation", game.moveToFoundation(1, 0))
        assertTrue(game.moveToFoundation(1, 1))
        assertEquals(Suit.SPADES to 2, game.getFoundationsCopy()[1])
        // The S2 goes back onto H3 as a normal tableau move, black on red and one rank lower.
        assertTrue(game.moveFromFoundation(1, 2))
        assertEquals("S2", game.tableau[2].last().card.toString())
        // Foundation 1 still holds the spade Ace, so a pile can move only to an empty foundation.
        assertFalse("only onto an empty foundation", game.moveBetweenFoundations(0, 1))
        assertTrue(game.moveBetweenFoundations(0, 3))
        assertEquals(Suit.HEARTS to 1, game.getFoundationsCopy()[3])
    }

    @Test
    fun drawAndRecycleStock() {
        // The last listed stock card is drawn first: H9, then C4.
        val game = position(listOf(), stock = listOf(card(Suit.CLUBS, 4, true), card(Suit.HEARTS, 9, true)))
        assertTrue(game.drawFromStock())
        assertTrue(game.drawFromStock())
        assertEquals(listOf("H9", "C4"), game.getWaste().map { it.toString() })
        // Drawing from an empty stock returns false. The call still moves the whole waste back to
        // the stock and counts one recycle.
        assertFalse("an empty stock is refilled from the waste", game.drawFromStock())
        assertEquals(2, game.getStockSize())
        assertEquals(1, game.getRecycleCount())
        assertTrue(game.drawFromStock())
        // After the recycle H9 comes out first again, so refilling keeps the original stock order.
        assertEquals(listOf("H9"), game.getWaste().map { it.toString() })
    }

    @Test
    fun undoRestoresThePosition() {
        val game = Klondike()
        // undo(true) returns null when there is nothing left to undo, so all forty undos must
        // succeed.
        val start = game.serialize()
        repeat(40) { game.applyMove(game.findHint()) }
        repeat(40) { assertTrue(game.undo(true) != null) }
        assertEquals(40, game.getScore())
        // Bytes 0-3 hold the undo count; everything else is back as dealt.
        assertArrayEquals(start.copyOfRange(4, start.size), game.serialize().let { it.copyOfRange(4, it.size) })
    }

    @Test
    fun serializeRoundTrip() {
        val game = Klondike()
        repeat(20) { game.applyMove(game.findHint()) }
        val bytes = game.serialize()
        val copy = Klondike(bytes)
        assertArrayEquals(bytes, copy.serialize())
        assertEquals(game.movesByHint, copy.movesByHint)
        assertEquals(game.getRecycleCount(), copy.getRecycleCount())
        // undo(false) is called on both games, and the undone moves must print alike, so the undo
        // history survives the byte round trip.
        assertEquals(game.undo(false).toString(), copy.undo(false).toString())
        // The first guide page's fixed deal (guide/GuidePage1.kt) reads back byte for byte.
        val guideDeal = Base64.getDecoder().decode(
            "AAAAAAAAAAB0AP9RZnRlaEhUdWdHQUVGTWlTbHN3VXpxSVL/Nv9hMv9ieC3/a3l7JP9LfVxKF/9ZfERdWBr/altMQ1ZjAv//AA=="
        )
        // This string is the same one GameActivityTest uses as GUIDE_DEAL.
        assertArrayEquals(guideDeal, Klondike(guideDeal).serialize())
    }
}
