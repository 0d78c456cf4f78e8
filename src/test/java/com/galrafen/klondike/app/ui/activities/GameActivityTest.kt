/*
 * Exercises GameActivity through its views, the way a player does. play() takes the app to
 * MainActivity, skips the tutorial and stores a saved deal, or none. It then presses Play and
 * waits until the board accepts input. Deals are given as Base64 save bytes, which GameActivity
 * resumes unchanged. Moves are made by clicking cards, dragging them or clicking the deck, and
 * each test then reads the engine under gameArea and the server data kept by AppHost.
 */
package com.galrafen.klondike.app.ui.activities

import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.dialog.GameFinishedDialog
import cards.Klondike
import com.applovin.mediation.ads.MaxRewardedAd
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.components.StyledDialogFragment
import com.galrafen.klondike.ui.KlondikeWidget
import host.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The game screen as the user reaches it: Play on the entry tab opens GameActivity, which deals or
 * resumes the saved deal; its cards, deck and buttons are then used through their own listeners.
 */
@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        // noFill is static, so it is reset after every test. Otherwise the no-fill setting of the
        // undo test would carry over into the next test.
        MaxRewardedAd.noFill = false
        host.stop()
    }

    /** Starts the app, skips the tutorial, stores [saved] as the deal to resume and presses Play. */
    private fun play(saved: String? = null): GameActivity {
        host.launch(SplashActivity::class.java)
        host.runUntil(60_000) { it is MainActivity }
        // commit() writes the preferences before Play is pressed. When saved is null, putString
        // removes gameState, so a new deal is made.
        LocalDatabase.sharedPref.edit().putBoolean("guideFinished", true).putString("gameState", saved).commit()
        host.activity!!.findViewById<View>(R.id.buttonEnterGame)!!.performClick()
        return host.runUntil(20_000) { it is GameActivity && it.gameArea.isEnabled } as GameActivity
    }

    /** Clicks [v] and lets the board finish its animation. */
    private fun tap(v: View) {
        v.performClick()
        // Clicks start animations that block input. Waiting for the block to lift keeps the next
        // tap from being dropped.
        host.runUntil(15_000) { (it as GameActivity).gameArea.isInputBlocked.not() }
    }

    /** Drags [card] with a finger until it lies over [target], then lets go. */
    private fun drag(card: View, target: View) {
        // The offset between the two views' positions is how far the finger travels. For example,
        // a card at x 300 and a target at x 100 give dx = -200.
        val dx = target.x - card.x
        val dy = target.y - card.y
        val t = SystemClock.uptimeMillis()
        for ((action, f) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f))
            // All three events share one timestamp. They are given in the card's own coordinates:
            // down at its origin, then move and up at the offset.
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, action, dx * f, dy * f, 0))
    }

    private val KlondikeWidget.sizes get() = piles.map { it.size }

    @Test
    fun newDealIsShownWinnableAndResumedAfterLeaving() {
        val g = play()
        val w = g.gameArea
        assertEquals((1..7).toList(), w.sizes)
        // Face-down card views have no card, so only the seven top cards count here.
        assertEquals(7, w.piles.flatten().count { it.card != null && it.visibility == View.VISIBLE })
        assertEquals(24, w.game.getStockSize())
        // Solving a copy checks that the deal is winnable without changing the board on screen.
        val copy = Klondike(w.game.serialize())
        repeat(copy.movesByHint) { copy.applyMove(copy.findHint()) }
        assertTrue(copy.isWon())
        w.deckTop.performClick()
        // The state is saved after one deck click, so the resumed game must include that draw.
        val left = w.game.serialize()
        g.onBackPressed()
        host.runUntil(2_000) { false } // back on the entry tab; Play ignores a second tap within 600 ms
        host.activity!!.findViewById<View>(R.id.buttonEnterGame)!!.performClick()
        // The resumed screen must be a new GameActivity, not the one that was closed.
        val again = host.runUntil(20_000) { it is GameActivity && it !== g && it.gameArea.isEnabled } as GameActivity
        assertArrayEquals(left, again.gameArea.game.serialize())
    }

    @Test
    fun cardsMoveByTapDragAndDeckTap() {
        val w = play(GUIDE_DEAL).gameArea
        tap(w.piles[3].last()) // the 4 of hearts has nowhere to go
        assertEquals(0, w.game.getMoveCount())
        tap(w.piles[0][0]) // the 6 of spades goes onto the 7 of diamonds
        // Column 0 is emptied and column 4 grows from 5 to 6 cards, giving [0, 2, 3, 4, 6, 6, 7].
        assertEquals(listOf(0, 2, 3, 4, 6, 6, 7), w.sizes)
        drag(w.piles[2][2], w.pileBases[0]) // the king of hearts onto the empty column
        assertEquals(listOf(1, 2, 2, 4, 6, 6, 7), w.sizes)
        assertNotNull(w.piles[2].last().card) // the card under it is turned
        // The 24 clicks move the whole stock to the waste, one card per click.
        repeat(24) { w.deckTop.performClick() }
        assertEquals(0 to 24, w.game.getStockSize() to w.game.getWaste().size)
        w.deckTop.performClick() // the waste goes back to the stock
        assertEquals(24 to 0, w.game.getStockSize() to w.game.getWaste().size)
        // The deck clicks leave the tableau as the two moves above left it.
        assertEquals(listOf(1, 2, 2, 4, 6, 6, 7), w.game.tableau.map { it.size })
    }

    @Test
    fun undoIsFreeThreeTimesThenPaidByAdThenRefused() {
        val g = play(GUIDE_DEAL)
        // After five draws the stock holds 19 cards; three free undos bring it back to 22.
        repeat(5) { g.gameArea.deckTop.performClick() }
        repeat(3) { tap(g.binding.buttonUndo) }
        assertEquals(22, g.gameArea.game.getStockSize())
        // The counter shows how many free undos are left, which is none now.
        assertEquals("0", g.binding.textUndoCount.text)
        MaxRewardedAd.noFill = true // the ad on hand is shown; none loads after it
        tap(g.binding.buttonUndo)
        // The fourth undo is paid for by the rewarded ad already loaded, and it restores one more
        // draw.
        assertEquals(23, g.gameArea.game.getStockSize())
        assertEquals(g.getString(R.string.message_undo_after_ad), ShadowToast.getTextOfLatestToast())
        tap(g.binding.buttonUndo)
        // With no ad to show, the fifth undo is refused and the stock stays at 23.
        assertEquals(23, g.gameArea.game.getStockSize())
        assertEquals(g.getString(R.string.message_ad_not_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hintShowsEachPossibleMoveInTurn() {
        val g = play(GUIDE_DEAL)
        val before = g.gameArea.game.serialize()
        tap(g.binding.buttonMenu)
        tap(g.binding.buttonHint)
        assertEquals(1, g.gameArea.hintIndex)
        tap(g.binding.buttonHint)
        assertEquals(2, g.gameArea.hintIndex)
        // Showing hints never moves a card, so the board's bytes stay the same.
        assertArrayEquals(before, g.gameArea.game.serialize())
    }

    @Test
    fun savedGameResumesAndAutoCompletesToTheFinishedDialog() {
        val g = play(LAST_DEAL)
        val w = g.gameArea
        // The board is compared with a fresh Klondike re-serialization of LAST_DEAL, not with the
        // raw decoded bytes.
        assertArrayEquals(Klondike(Base64.decode(LAST_DEAL, 0)).serialize(), w.game.serialize())
        assertEquals(View.GONE, g.binding.buttonAutoComplete.visibility)
        tap(w.piles[4].last()) // the king of spades to the empty column turns the last hidden card
        // Auto-complete appears only after this move has turned the last hidden card.
        assertEquals(View.VISIBLE, g.binding.buttonAutoComplete.visibility)
        g.binding.buttonAutoComplete.performClick()
        host.runUntil(20_000) { g.supportFragmentManager.fragments.any { it is GameFinishedDialog } }
        assertTrue(w.game.isWon())
        val dialog = (g.supportFragmentManager.fragments.single { it is GameFinishedDialog } as GameFinishedDialog).dialog!!
        assertEquals(w.game.getMoveCount().toString(), dialog.findViewById<TextView>(R.id.textMoves)!!.text)
        // The new-record line is checked to be shown after the win.
        assertTrue(dialog.findViewById<View>(R.id.textMovesNewRecord)!!.isShown)
    }

    @Test
    fun resetAsksChargesATicketRecordsAndDealsAgainUntilNoTicket() {
        val g = play(GUIDE_DEAL)
        val w = g.gameArea
        w.deckTop.performClick()
        // normalGameId is the server id of the deal being played. A new, different id later shows
        // that a new game was started.
        val firstId = g.gcHelper.normalGameId
        tap(g.binding.buttonReset)
        val dialog = g.supportFragmentManager.fragments.single { it is StyledDialogFragment }
        val chances = host.game.accounts.single().chances
        // Button 2 of the reset dialog confirms the reset.
        dialog.requireView().findViewById<View>(R.id.dialogTwoButton2)!!.performClick()
        val interstitial = { host.game.adLogs.any { it.path.endsWith("back_interstitial_log") && it.fields["position"] == listOf("3") } }
        val charged = { host.game.accounts.single().chances == chances - 1 }
        // Three things must happen: an interstitial log entry with position 3, one chance charged
        // on the server, and a new game id.
        host.runUntil(10_000) { interstitial() && charged() && g.gcHelper.normalGameId.let { it != null && it != firstId } }
        assertTrue(interstitial() && charged())
        assertEquals(0 to 24, w.game.getMoveCount() to w.game.getStockSize())
        // The abandoned deal is recorded once, with its single move and the server id of the first
        // game.
        LocalDatabase.roomDb.query("SELECT moves, server_id FROM games", null).use {
            assertTrue(it.count == 1 && it.moveToFirst())
            assertEquals(1 to firstId, it.getInt(0) to it.getLong(1))
        }

        // No chance is left on the server either, and its replies to the reset are in.
        host.game.accounts.single().apply { this.chances = 0; refillStart = System.currentTimeMillis() }
        host.runUntil(2_000) { false }
        LocalDatabase.currentTickets = 0
        LocalDatabase.refillTickets(false)
        // One draw makes the move count 1, so a reset that happened would show as a count of 0.
        w.deckTop.performClick()
        tap(g.binding.buttonReset)
        assertEquals(g.getString(R.string.message_ticket_not_enough), ShadowToast.getTextOfLatestToast())
        // The reset is refused with the toast, and the board keeps its move.
        assertEquals(1, w.game.getMoveCount())
    }

    private companion object {
        /** The tutorial's first deal: nothing moved yet, a full stock. */
        const val GUIDE_DEAL = "AAAAAAAAAAB0AP9RZnRlaEhUdWdHQUVGTWlTbHN3VXpxSVL/Nv9hMv9ieC3/a3l7JP9LfVxKF/9ZfERdWBr/altMQ1ZjAv//AA=="

        /** The tutorial's last deal: one king short of the auto-complete. */
        const val LAST_DEAL = "AAAAAEM0FgB0ABI6NywT/1FmdGVoSFR1Z/8tPBsKKTgXNhX/DRw7GgkYBxb/HQwr//9LPf8Z/yo5" +
            "/zSrDDYceAYSBhIFwAYSASoBNQFMBhIGEgVgBhIGEgEqBhIGEgYSBaA0tgFNBhIFQAYSBhIGEgFqAXoB" +
            "WgFXJJk0mQx5VLkUOQXgBhIFgESaAXoBbwFuAWoUehz4JLcUWBw6FPccbv8A"
    }
}
