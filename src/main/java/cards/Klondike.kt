/*
 * Keeps the state of one Klondike solitaire game: seven tableau columns, stock, waste, four
 * foundations and a move history that each successful move appends to and undo pops and reverses.
 * newGame deals random layouts and replays findHint/applyMove on each until the foundations fill,
 * then restores the winning deal from its serialize() snapshot. loadState and serialize convert
 * the whole state, history included, to and from a byte array. The code treats a card whose faceUp
 * is false as the shown, playable side: dealing calls flip() on buried and stock cards, and every
 * stacking rule requires faceUp false.
 */
package cards

import cards.Klondike.Move.Companion.decode
import kotlin.random.Random

class Klondike {
    /**
     * Seven columns; index 0 is the bottom card and the last element is the exposed top card that
     * moves and reveals act on.
     */
    val tableau = List(7) { _ -> ArrayList<FlipCard>() }
    private val waste = ArrayList<FlipCard>()
    val stock = ArrayList<FlipCard>()
    /**
     * Each foundation holds its suit (null while empty) and its card count, which equals the rank
     * value of its top card, so count 13 means complete.
     */
    private val foundations = MutableList(4) { i -> Pair<Suit?, Int>(null, 0) }
    /**
     * Indexed by suit.value - 1 and holds the foundation that suit occupies; placeOnFoundation,
     * removeFromFoundation and moveBetweenFoundations keep it in step with foundations.
     */
    private val foundationIndexBySuit = MutableList<Int?>(4) { _ -> null }
    /**
     * History in play order; serialize stores it, and undo reverses it from the end.
     */
    private val moves = ArrayList<Move>()
    /**
     * Only undo(true) raises it, so it counts undos rather than points.
     */
    private var score = 0
    private var recycleCount = 0
    /**
     * Hint moves the solvability run needed in newGame; read back from the two bytes after the
     * foundations when the data ends with the 0xFF trailer.
     */
    private var dealAttempts = 0

    constructor() {
        newGame()
    }

    /**
     * Expects the byte layout written by serialize; the history is restored too, so undo keeps
     * working after a load.
     */
    constructor(bs: ByteArray) {
        loadState(bs)
    }

    @Synchronized
    fun newGame() {
        // True when card1 can be placed on card2 in the tableau (opposite colours, card2 one rank
        // higher), or when both share a suit, card2 is rank 5 or lower and below card1. Example:
        // red 6 and black 7 match; spades 9 and spades 3 match.
        val successorCheck = { card1: FlipCard, card2: FlipCard ->
            (card1.card.suit.isBlack() != card2.card.suit.isBlack() && card1.card.weight.value + 1 == card2.card.weight.value) ||
                    (card1.card.weight.value > card2.card.weight.value && card2.card.weight.value <= 5 && card1.card.suit == card2.card.suit)
        }
        // Same colour and same rank, e.g. both red queens.
        val sameCardCheck = { card1: FlipCard, card2: FlipCard ->
            card1.card.suit.isBlack() == card2.card.suit.isBlack() && card1.card.weight == card2.card.weight
        }
        // True when the candidate relates by either check to any card already in lst; the dealing
        // loops below use it to re-pick such candidates.
        val tableauCheck = { lst: Iterable<FlipCard>, card: FlipCard ->
            lst.any { card1 -> successorCheck(card1, card) || sameCardCheck(card1, card) }
        }
        // Each pass deals a fresh layout; the loop only exits through the return once a deal is
        // won by the hints.
        while (true) {
            score = 0
            recycleCount = 0
            moves.clear()

            tableau.forEach { deck -> deck.clear() }
            waste.clear()
            stock.clear()
            for (i in 0..3) {
                foundations[i] = Pair(null, 0)
                foundationIndexBySuit[i] = null
            }

            val cards = ArrayList<Card>()
            Suit.values().forEach { suit ->
                Rank.values().forEach { rank -> cards.add(Card(suit, rank)) }
            }
            // All 52 cards start with faceUp false; the buried ones are flipped after each column
            // is built.
            val possibleCards: MutableList<FlipCard> = cards.map { FlipCard(it, false) }
                .shuffled()
                .toMutableList()

            val availableCards1 = ArrayList<FlipCard>()
            val availableCards2 = ArrayList<FlipCard>()
            var successorFound = false

            // Columns are dealt in random order
            tableau.withIndex().shuffled().forEachIndexed { order, (tableauIndex, tableauSet) ->
                for (cardsOnTable in 0..tableauIndex) {
                    // Distribute cards at random

                    var index: Int

                    // Positions 3 and deeper take the higher of two random picks, so buried cards
                    // lean toward high ranks; a tie keeps the first pick.
                    if (cardsOnTable > 2) {
                        // Prefer the higher of two random cards
                        var usedTimes = 0
                        do {
                            usedTimes += 1
                            val first = Random.nextInt(possibleCards.size)
                            val second = Random.nextInt(possibleCards.size)
                            index = if (possibleCards[first].card.weight.value < possibleCards[second].card.weight.value) {
                                second
                            } else {
                                first
                            }
                        } while (usedTimes < 50 && tableauCheck(availableCards1, possibleCards[index]))
                    } else {
                        // Once per deal, start a later column with the card one rank
                        // above the first dealt card
                        var bluffIndex: Int? = null
                        // Only the first card dealt to a column after the first column can receive
                        // the extra card, and only once per deal.
                        if (cardsOnTable == 0 && !successorFound && order >= 1) {
                            // availableCards1[0] is the first card dealt in this deal, which
                            // becomes the top card of the first column dealt.
                            val shallowCard = availableCards1[0]
                            val rank = Rank.byValue(shallowCard.card.weight.value + 1)
                            if (rank != null) {
                                // Each mapping swaps colour (clubs to diamonds, hearts to clubs,
                                // and so on), so the chosen card is one rank higher and of the
                                // opposite colour, and the first column's top card can be stacked
                                // on it. Rank.byValue gives null above king, which skips this
                                // step.
                                val suit = when (shallowCard.card.suit) {
                                    Suit.CLUBS -> Suit.DIAMONDS
                                    Suit.DIAMONDS -> Suit.SPADES
                                    Suit.HEARTS -> Suit.CLUBS
                                    Suit.SPADES -> Suit.HEARTS
                                }
                                // Used only when indexOf finds it among the cards not yet dealt.
                                val candidate = possibleCards.indexOf(FlipCard(Card(suit, rank), false))
                                if (candidate >= 0) {
                                    successorFound = true
                                    bluffIndex = candidate
                                }
                            }
                        }
                        if (bluffIndex != null) {
                            index = bluffIndex
                        } else {
                            var usedTimes = 0
                            do {
                                usedTimes += 1
                                index = Random.nextInt(possibleCards.size)
                            } while (usedTimes < 50 && tableauCheck(availableCards1, possibleCards[index]))
                        }
                    }

                    // The first three cards dealt to each column end up nearest the top and are
                    // the only ones the tableauCheck loops compare against.
                    val availableCards = if (cardsOnTable > 2) availableCards2 else availableCards1
                    val card = possibleCards[index]
                    availableCards += card
                    tableauSet += card
                    // Removing the card keeps it from being drawn twice; the list shrinks from 52
                    // to the 24 cards left for the stock.
                    possibleCards.removeAt(index)
                }
                // Cards were dealt top first, so reversing puts the first dealt card at the end,
                // where it is the column's exposed top.
                tableauSet.reverse()

                // Turn all cards except the top card
                tableauSet.subList(0, tableauIndex).forEach { it.flip() }
            }

            // The 24 undealt cards form the stock, each flipped so the stock holds no card that
            // can be played from it.
            stock.run {
                addAll(possibleCards)
                forEach { it.flip() }
            }
            // Snapshot taken before the trial run, which moves cards and fills the history.
            val state = serialize()

            // Keep the deal only if following the hints wins it within 150 moves
            var repeats = 0
            // A deal whose hints fail to fill the foundations within 150 moves is thrown away and
            // the outer loop deals again.
            while (repeats < 150) {
                repeats += 1
                applyMove(findHint())
                if (isWon()) {
                    // loadState resets dealAttempts from the snapshot's bytes, so dealAttempts
                    // must be assigned after it.
                    loadState(state)
                    dealAttempts = repeats
                    return
                }
            }
        }
    }

    @Synchronized
    fun loadState(bs: ByteArray) {
        var end = bs.size

        // A 0xFF byte before the last one marks that the deal attempts are stored

        val offset = when {
            // Only the 0xFF in the second-to-last byte matters; the last byte is masked, so offset
            // is never negative once the marker is present and its value is not used further.
            bs[end - 2] == (-1).toByte() -> bs[end - 1].toInt() and 0xFF
            else -> -1
        }

        if (offset >= 0) {
            // We have two spare bytes at the end of the file
            end -= 2
        }

        // Four little-endian bytes: bytes 1, 0, 0, 0 give 1, and bytes 0, 1, 0, 0 give 256.
        score = (0..3).sumOf { i -> (bs[i].toInt() and 0xFF) shl (i * 8) }
        foundationIndexBySuit.fill(null)
        for (i in 0..3) {
            // High nibble is the suit value and low nibble the count; 0x2A means the suit with
            // value 2 and ten cards. A high nibble of 0 means an empty foundation.
            val byte = bs[4 + i].toInt() and 0xFF
            val suitValue = byte shr 4
            foundations[i] = if (suitValue == 0) {
                Pair(null, byte and 0xF)
            } else {
                val suit = Suit.byValue[suitValue]!!
                foundationIndexBySuit[suit.value - 1] = i
                suit to (byte and 0xF)
            }
        }

        // Bytes 0 to 7 hold score and foundations; everything after is read from position, which
        // readDeck advances past each separator.
        var position = 8
        // Reads cards up to the next 0xFF separator
        val readDeck = {
            var limit = position

            while (bs[limit] != (-1).toByte())
                limit += 1

            val cards = ArrayList<FlipCard>()

            (position until limit).forEach { j ->
                val code = bs[j].toInt()
                // Bits 4 and 5 give the suit value minus one, the low nibble the rank and bit 6
                // the faceUp flag; 0x4D gives the suit with value 1, rank 13 and faceUp true.
                val suit = Suit.byValue[(((code and 0x3F) and 0xFF) shr 4) + 1]!!
                val rank = Rank.byValue(code and 0x3F and 0xF)
                val faceup = (code and 0x40) != 0
                cards.add(FlipCard(Card(suit, rank!!), faceup))
            }
            position = limit + 1
            cards
        }

        // The two deal-attempt bytes come before the decks, so this must run before the first
        // readDeck.
        if (offset >= 0) {
            dealAttempts = (0..1).sumOf { i -> (bs[position + i].toInt() and 0xFF) shl (i * 8) }
            position += 2
        } else {
            dealAttempts = 0
        }

        // Decks are read in the order serialize writes them: waste, stock, then the seven columns.
        waste.run {
            clear()
            addAll(readDeck())
        }
        stock.run {
            clear()
            addAll(readDeck())
        }
        tableau.forEach { deck ->
            deck.run {
                clear()
                addAll(readDeck())
            }
        }

        // Moves are two-byte pairs up to end, which excludes the marker. recycleCount is not
        // stored; it is rebuilt by counting recycles, the DEAL_DECK moves with revealed false.
        moves.clear()
        // A move's revealed flag is false only for a recycle, because drawing from a non-empty
        // stock records true.
        recycleCount = 0
        (position until end step 2)
            .map { i -> listOf(bs[i], bs[i + 1]).decode() }
            .forEach { move ->
                if (move.kind == Move.MoveType.DEAL_DECK && !move.revealed!!) {
                    recycleCount += 1
                }
                moves.add(move)
            }
    }

    @Synchronized
    fun serialize(): ByteArray {
        val data = ArrayList<Byte>()
        // The lowest byte comes first, matching how loadState reads the score.
        data.addAll((0..3).map { i -> (score shr (i * 8)).toByte() })
        // Suit value in the high nibble, count in the low; an empty foundation writes 0.
        data.addAll(foundations.map { (suit, count) -> ((suit?.value ?: 0) shl 4 or (count)).toByte() })

        // Only two bytes are kept, so dealAttempts above 65535 would wrap.
        data.addAll((0..1).map { i -> (dealAttempts shr (i * 8)).toByte() })

        waste.forEach { card -> data.add(card.encode()) }
        // The 0xFF byte ends each deck; loadState scans for it, so no card code may equal 0xFF.
        data.add(-1)
        stock.forEach { card -> data.add(card.encode()) }
        data.add(-1)
        tableau.forEach { deck ->
            deck.forEach { card -> data.add(card.encode()) }
            data.add(-1)
        }
        moves.forEach { move -> data.addAll(move.encode()) }

        // Write magic number
        data.add(-1)
        // The 0xFF, 0 trailer is what tells loadState that the deal-attempt bytes are present.
        data.add(0)

        return data.toByteArray()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun canStackOn(card: FlipCard, dst: Int): Boolean {
        // Null when the destination column is empty, which only a king may fill.
        val target = tableau[dst].lastOrNull()

        // The moved card must be shown, and so must the target; the target must be exactly one
        // rank higher and of the other colour, e.g. a red 9 onto a black 10.
        return !card.faceUp &&
                (
                        (target == null && card.card.weight == Rank.KING) ||
                                (target != null &&
                                        !target.faceUp &&
                                        (target.card.weight.value - 1) == card.card.weight.value &&
                                        (target.card.suit.isBlack() != card.card.suit.isBlack())
                                        )
                        )
    }

    /**
     * Flips the top card of column i when it is still flipped, and reports whether it did so, so
     * the move can record the reveal and undo can flip it back.
     */
    fun revealTop(i: Int): Boolean =
        tableau[i].run {
            when {
                isEmpty() || !last().faceUp -> false
                else -> {
                    last().flip()
                    true
                }
            }
        }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Synchronized
    fun drawFromStock(): Boolean {
        // An empty stock means a recycle: the waste is reversed back onto the stock and flipped,
        // and false is returned even though a move is recorded. Otherwise the stock's top card
        // goes to the waste and is flipped.
        return when (stock.size) {
            0 -> {
                stock.run {
                    addAll(waste.asReversed())
                    waste.clear()
                    forEach { card -> card.flip() }
                }
                moves.add(Move(Move.MoveType.DEAL_DECK, null, null, null, false))
                recycleCount += 1
                false
            }
            else -> {
                waste.add(stock.last());
                stock.removeAt(stock.lastIndex)
                waste.last().flip();
                moves.add(Move(Move.MoveType.DEAL_DECK, null, null, null, true))
                true
            }
        }
    }

    /**
     * src -1 is the waste and 0 to 6 a tableau column. A suit already placed must go to its own
     * foundation; a new suit needs an empty one; the count must be one below the card's rank, so
     * only an ace starts a foundation.
     */
    fun canMoveToFoundation(src: Int, fnd: Int): Boolean {
        if (src !in -1..6 || fnd !in 0..3)
            return false

        val source = if (src == -1) waste else tableau[src]
        if (source.isEmpty())
            return false
        val card = source.last()
        // Null when this suit has no foundation yet.
        val ifndpos = foundationIndexBySuit[card.card.suit.value - 1]
        return (ifndpos == null || ifndpos == fnd) &&
                (ifndpos != null || foundations[fnd].first == null) &&
                (foundations[fnd].second + 1 == card.card.weight.value)
    }

    @Synchronized
    fun moveToFoundation(src: Int, fnd: Int): Boolean {
        if (!canMoveToFoundation(src, fnd))
            return false

        val source = if (src == -1) waste else tableau[src]
        // The card is placed before it is removed from its source, and the reveal comes last so it
        // checks the card that was beneath.
        placeOnFoundation(fnd, source.last())
        source.removeAt(source.lastIndex)
        // The src check comes first, so revealTop never gets -1 for the waste; waste moves
        // therefore always record false.
        val shouldReveal = src != -1 && revealTop(src)

        moves.add(Move(Move.MoveType.TO_FOUNDATION, src, fnd, null, shouldReveal))

        return true
    }

    fun canMoveFromFoundation(fnd: Int, dst: Int): Boolean {
        if (fnd !in 0..3 || dst !in 0..6)
            return false

        // An empty foundation returns here before Rank.values() is indexed with count - 1.
        val foundationSuit = foundations[fnd].first ?: return false
        val foundationRank = Rank.values()[foundations[fnd].second - 1]

        val last = tableau[dst].lastOrNull()
        // An empty column accepts only a king; otherwise the shown top card must be one rank above
        // the foundation's top card and of the other colour.
        return if (last == null || !last.faceUp)
            if (last == null) foundationRank == Rank.KING else
                last.card.weight.value - 1 == foundationRank.value &&
                        (last.card.suit.isBlack() != foundationSuit.isBlack())
        else false
    }

    @Synchronized
    fun moveFromFoundation(src: Int, dst: Int): Boolean {
        if (!canMoveFromFoundation(src, dst))
            return false

        val (suit, pos) = foundations[src]

        // The card is rebuilt from the foundation's suit and count, with faceUp false so it is
        // playable.
        tableau[dst].add(FlipCard(Card(suit!!, Rank.values()[pos - 1]), false))
        removeFromFoundation(src)

        moves.add(Move(Move.MoveType.FROM_FOUNDATION, src, dst, null, null))

        return true
    }

    /**
     * Only the card at startPos is tested; the cards above it move along without their own checks.
     */
    fun canMoveStack(src: Int, dst: Int, startPos: Int): Boolean =
        when {
            (src !in 0..6 || dst !in 0..6 || src == dst) -> false
            (startPos < 0 || startPos >= tableau[src].size) -> false
            else -> canStackOn(tableau[src][startPos], dst)
        }

    @Synchronized
    fun moveStack(src: Int, dst: Int, startPos: Int): Boolean {
        if (!canMoveStack(src, dst, startPos))
            return false

        // Move all following cards along.
        val source = tableau[src]
        val destLenBeforeAppend = tableau[dst].size
        // subList is a view of source, so the run is copied before that view is cleared.
        // destLenBeforeAppend is the destination's length before the append, where the moved run
        // begins; undo splits the destination there.
        tableau[dst].addAll(ArrayList(source.subList(startPos, source.size)))
        source.subList(startPos, source.size).clear()
        val shouldReveal = revealTop(src)
        moves.add(Move(Move.MoveType.FROM_TABLEAU, src, dst, destLenBeforeAppend, shouldReveal))

        return true
    }

    /**
     * Only the waste's top card can move, under the same rule as a tableau card.
     */
    fun canMoveWaste(dst: Int): Boolean =
        if (dst !in 0..6 || waste.isEmpty()) false else canStackOn(waste.last(), dst)

    @Synchronized
    fun moveWasteToTableau(dst: Int): Boolean {
        if (!canMoveWaste(dst))
            return false

        // The card is added before it is removed so waste.last() still refers to it.
        tableau[dst].add(waste.last()); waste.removeAt(waste.lastIndex)

        moves.add(Move(Move.MoveType.FROM_WASTE, null, dst, null, null))

        return true
    }

    @Synchronized
    fun moveBetweenFoundations(fnd1: Int, fnd2: Int): Boolean {
        // Only a foundation holding just its ace may move, and only to an empty one; the suit's
        // index entry is pointed at the new place.
        return when {
            (fnd1 in 0..3 && fnd2 in 0..3 && foundations[fnd1].second == 1 && foundations[fnd2].first == null) -> {
                foundations[fnd2] = foundations[fnd1]
                foundationIndexBySuit[foundations[fnd2].first!!.value - 1] = fnd2
                foundations[fnd1] = Pair(null, 0)

                moves.add(Move(Move.MoveType.BETWEEN_FOUNDATION, fnd1, fnd2, null, null))
                true
            }
            else -> false
        }
    }

    /**
     * For FROM_TABLEAU the move's position is the source start index, whereas moveStack records
     * the destination length in the position it stores. DEAL_DECK ignores revealed and lets the
     * stock decide.
     */
    fun applyMove(hint: Move): Boolean =
        when (hint.kind) {
            Move.MoveType.TO_FOUNDATION -> moveToFoundation(hint.from!!, hint.to!!)
            Move.MoveType.FROM_FOUNDATION -> moveFromFoundation(hint.from!!, hint.to!!)
            Move.MoveType.BETWEEN_FOUNDATION -> moveBetweenFoundations(hint.from!!, hint.to!!)
            Move.MoveType.FROM_TABLEAU -> moveStack(hint.from!!, hint.to!!, hint.position!!)
            Move.MoveType.FROM_WASTE -> moveWasteToTableau(hint.to!!)
            Move.MoveType.DEAL_DECK -> drawFromStock()
        }


    /**
     * from, to and position are null where a kind does not use them; revealed records whether a
     * card was flipped, and for DEAL_DECK whether it was a draw (true) or a recycle (false).
     */
    class Move(val kind: MoveType, val from: Int?, val to: Int?, val position: Int?, val revealed: Boolean?) {
        enum class MoveType(val code: Int) {
            TO_FOUNDATION(0x1),
            FROM_FOUNDATION(0x2),
            BETWEEN_FOUNDATION(0x3),
            FROM_TABLEAU(0x4),
            FROM_WASTE(0x5),
            DEAL_DECK(0x6),
            ;

            companion object {
                /**
                 * Maps the 3-bit codes back to kinds for decode.
                 */
                val byCode = MoveType.values().associateBy { it.code }
            }
        }

        /**
         * Byte 0 has the kind in bits 0-2 and position + 1 above them. Byte 1 has (from + 2) + 9 ×
         * (2 true, 1 false, 0 null) in its low five bits and to + 1 in the top three. A
         * waste-to-foundation-2 move with false gives 0x01 and 10 | 96 = 0x6A.
         */
        fun encode(): List<Byte> {
            return listOf(
                (kind.code or (position?.let { pos -> (pos + 1) shl 3 } ?: 0)).toByte(),
                (((from?.let { fr -> fr + 2 } ?: 0) +
                        ((9 * (revealed?.let { rev -> if (rev) 2 else 1 } ?: 0))) or
                        (to?.let { to_ -> ((to_ + 1) shl 5) } ?: 0)).toByte())
            )
        }

        companion object {
            fun List<Byte>.decode(): Move {
                // Throws when the low three bits match no kind, e.g. 0 or 7.
                val f = MoveType.byCode[(this[0].toInt() and 0x7)]!!
                val i = (this[0].toInt() and 0xFF) shr 3
                val pos = if (i == 0) null else i - 1

                val b = this[1].toInt() and 0x1F
                val to_ = (this[1].toInt() and 0xFF) shr 5
                val to = if (to_ == 0) null else to_ - 1

                // Decoding 0x6A: low bits 10 give from index 10 % 9 = 1, so from -1, and 10 / 9 =
                // 1, so revealed false; 0x6A shr 5 = 3 gives to 2.
                val frIndex = b % 9
                val fr = if (frIndex == 0) null else frIndex - 2

                val revBits = b / 9
                val rev = if (revBits == 0) null else revBits == 2

                return Move(f, fr, to, pos, rev)
            }
        }

        override fun toString(): String {
            return "$kind ($from, $position) -> $to [${revealed}]"
        }
    }

    @Synchronized
    fun getFoundationsCopy() = foundations.toList()

    @Synchronized
    fun isWon(): Boolean = foundations.all { p -> p.second == 13 }


    @Synchronized
    fun peekLastMove(): Move? = moves.lastOrNull()

    /**
     * Removing the last card also clears the suit's index entry so that suit can later go to any
     * empty foundation.
     */
    fun removeFromFoundation(fnd: Int) {
        when {
            foundations[fnd].second == 1 -> {
                foundationIndexBySuit[foundations[fnd].first!!.value - 1] = null
                foundations[fnd] = Pair(null, 0)
            }
            else -> foundations[fnd] = Pair(foundations[fnd].first, foundations[fnd].second - 1)
        }
    }

    fun placeOnFoundation(fnd: Int, card: FlipCard) {
        // The count grows by one and the suit is set even when the foundation was empty, for an
        // ace.
        foundations[fnd] = Pair(card.card.suit, foundations[fnd].second + 1)
        foundationIndexBySuit[card.card.suit.value - 1] = fnd
    }

    @Synchronized
    fun undo(countUndo: Boolean): Move? {
        // Returns null with nothing changed when there is no history.
        val move = moves.lastOrNull() ?: return null

        if (countUndo)
            score += 1
        moves.removeAt(moves.lastIndex)
        // The move is popped before it is reversed; reverseMove itself never touches the history.
        reverseMove(move)
        return move
    }

    fun reverseMove(hint: Move) {
        when (hint.kind) {
            Move.MoveType.TO_FOUNDATION -> {
                val from = hint.from!!
                val to = hint.to!!
                // The revealed card is flipped back before the foundation card returns on top of
                // it; for the waste source revealed is false, so tableau[-1] is never read.
                if (hint.revealed!!)
                    tableau[from].last().flip()

                val (suit, value) = foundations[to]
                // The returned card is rebuilt from the foundation's suit and count, shown.
                val card = FlipCard(Card(suit!!, Rank.values()[value - 1]), false)

                removeFromFoundation(to)
                if (from != -1)
                    tableau[from].add(card)
                else
                    waste.add(card)
            }
            Move.MoveType.FROM_FOUNDATION -> {
                val from = hint.from!!
                val to = hint.to!!
                // The card the foundation move put on the column is its top card, so it goes back
                // to the foundation it came from.
                placeOnFoundation(from, tableau[to].last())
                tableau[to].removeAt(tableau[to].lastIndex)
            }
            Move.MoveType.BETWEEN_FOUNDATION -> {
                val from = hint.from!!
                val to = hint.to!!
                // Restores the suit to the foundation it came from and empties the destination.
                val suit = foundations[to].first
                foundationIndexBySuit[suit!!.value - 1] = from
                foundations[from] = foundations[to]
                foundations[to] = Pair(null, 0)
            }
            Move.MoveType.FROM_TABLEAU -> {
                val dstStack = tableau[hint.to!!]
                val srcStack = tableau[hint.from!!]
                if (hint.revealed!!)
                    srcStack.last().flip()
                val pos = hint.position!!
                // pos is the destination length before the move, so this run is exactly the cards
                // moved; the copy is taken before the view over them is cleared.
                val movedCards = ArrayList(dstStack.subList(pos, dstStack.size))
                srcStack.addAll(movedCards)
                dstStack.subList(pos, dstStack.size).clear()
            }
            Move.MoveType.FROM_WASTE -> {
                val dstStack = tableau[hint.to!!]
                waste.add(dstStack.last())
                dstStack.removeAt(dstStack.lastIndex)
            }
            Move.MoveType.DEAL_DECK -> {
                // A draw puts the waste top back on the stock and flips it back; a recycle moves
                // the reversed stock back to the waste, flips each card and lowers recycleCount.
                if (hint.revealed!!) {
                    stock.add(waste.last())
                    waste.removeAt(waste.lastIndex)
                    stock.last().flip()
                } else {
                    waste.addAll(stock.asReversed())
                    stock.clear()
                    waste.forEach { card -> card.flip() }
                    recycleCount -= 1
                }
            }
        }
    }

    // Picks a move by trying a fixed order of simple strategies
    fun findHint(): Move {
        // First choice: any card that can go to a foundation, checking the waste, then columns 0
        // to 6, each against foundations 0 to 3.
        for (src in -1..6) {
            for (fnd in 0..3) {
                if (canMoveToFoundation(src, fnd))
                    return Move(Move.MoveType.TO_FOUNDATION, src, fnd, null, null)
            }
        }

        // Second choice: in columns whose bottom card is still flipped, the run from the first
        // shown card moves to another column, so the flipped card under it can then be revealed.
        for (src in (0..6).filter { i -> tableau[i].firstOrNull()?.faceUp == true }) {
            val startPos = tableau[src].indexOfFirst { card -> !card.faceUp }
            for (dst in 0..6) {
                if (dst == src)
                    continue
                if (startPos >= 0 && canMoveStack(src, dst, startPos))
                    return Move(Move.MoveType.FROM_TABLEAU, src, dst, startPos, true)
            }
        }

        (0..6).firstOrNull { dst -> canMoveWaste(dst) }?.let { dst -> return Move(Move.MoveType.FROM_WASTE, null, dst, null, null) }

        // Fourth choice: a column whose bottom card is shown moves as a whole, but only onto a
        // non-empty column, so a king-led column is never shifted to an empty one.
        for (src in (0..6).filter { i -> tableau[i].firstOrNull()?.faceUp == false }) {
            for (dst in 0..6) {
                if (dst == src || tableau[dst].isEmpty())
                    continue
                if (canMoveStack(src, dst, 0))
                    return Move(Move.MoveType.FROM_TABLEAU, src, dst, 0, true)
            }
        }

        // Last resort draws or recycles; the flag follows the stock, though applyMove does not use
        // it.
        return Move(Move.MoveType.DEAL_DECK, null, null, null, stock.isNotEmpty())
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun <T, U> combinations(
        first: Iterable<T>,
        second: Iterable<U>,
    ): List<Pair<T, U>> {
        // Every pair in first-major order: [1, 2] and [a, b] give (1, a), (1, b), (2, a), (2, b).
        return first.flatMap { a -> second.map { b -> a to b } }
    }
    fun getScore() = score

    /** Number of hint moves the solvability check of this deal took; 0 when unknown. */
    val movesByHint: Int get() = dealAttempts

    @Synchronized
    fun getStockSize(): Int = stock.size

    @Synchronized
    fun getMoveCount() = moves.size
    /**
     * Recycles in the current history, rebuilt on load and lowered by undo.
     */
    fun getRecycleCount() = recycleCount

    @Synchronized
    fun getWaste() = waste.map { it.card }
}
