/*
 * Walks the three-page tutorial that GuideActivity shows on the first press of Play, then checks
 * the coach marks on MainActivity. Each page board is found by its view id and is usable once
 * enabled. Taps wait a fixed 800 ms so page animations and text changes can finish. Finishing the
 * tutorial sets guideFinished and opens GameActivity. After that, Play goes straight to the game
 * and the coach marks are not shown again.
 */
package com.galrafen.klondike.app.ui.activities

import android.view.View
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.ui.KlondikeWidget
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tutorial (GuideActivity and its pages, started by Play) and the main screen's coach marks. */
@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** Waits until the guide page with board [id] is ready for input, and returns its board. */
    private fun page(id: Int): KlondikeWidget {
        host.runUntil(10_000) { it?.findViewById<KlondikeWidget>(id)?.isEnabled == true }
        // requireNotNull turns a page that never appeared into a clear test failure instead of a
        // null error.
        return requireNotNull(host.activity?.findViewById(id)) { "guide page not shown" }
    }

    private fun tap(v: View?) {
        v!!.performClick()
        host.runUntil(800) { false }
    }

    /**
     * This finds the card view whose position pair starts with -5. first() throws if no such view
     * exists.
     */
    private fun KlondikeWidget.wasteTop(): View? = findViewById(cardPositions.entries.first { it.value.first == -5 }.key)

    @Test
    fun firstPlayLeadsThroughTheTutorialIntoAGameAndTheSecondPlayStraightIn() {
        host.startMain()
        tap(host.activity!!.findViewById(R.id.buttonEnterGame))
        assertTrue(host.runUntil(10_000) { it is GuideActivity } is GuideActivity)
        // Every page is played only with the moves it asks for, in order, and any other move is
        // refused.
        page(R.id.guideGameArea1).run { tap(piles[0].last()); tap(piles[2][2]); tap(piles[4][4]) }
        page(R.id.guideGameArea2).run {
            tap(deckTop); tap(deckTop); tap(wasteTop()); tap(deckTop); tap(wasteTop()); tap(piles[1][1]); tap(piles[1][0])
        }
        page(R.id.guideGameArea3).run { tap(piles[4][1]); tap(host.activity!!.findViewById(R.id.guideAutoComplete)) }
        assertTrue(host.runUntil(20_000) { it is GameActivity } is GameActivity)
        // The tutorial sets the finished flag itself. GameActivityTest's play() sets the same flag
        // by hand.
        assertTrue(LocalDatabase.sharedPref.getBoolean("guideFinished", false))

        host.activity!!.finish()
        host.runUntil(10_000) { it is MainActivity }
        tap(host.activity!!.findViewById(R.id.buttonEnterGame))
        // The wait stops at the first activity after MainActivity, so a second tutorial would fail
        // the check.
        assertTrue(host.runUntil(10_000) { it !is MainActivity } is GameActivity)
    }

    @Test
    fun aGuidePageRefusesAnotherMoveThanItAsksFor() {
        // Page index 2 is the third page, whose board is guideGameArea3.
        host.launch(GuideActivity::class.java).goToPage(2)
        page(R.id.guideGameArea3).run {
            tap(piles[1][1]) // the Queen's run would fit on the King, but the page asks for the King
            // The column sizes are unchanged, so the Queen's run was refused.
            assertEquals(listOf(9, 8, 3, 0, 2, 1, 2), piles.map { it.size })
            assertTrue("Well done!" in host.visibleTexts())
            tap(piles[4][1]) // the King into the empty column, as pointed at
            assertEquals(1, piles[3].size)
            assertTrue("Tap Auto Complete to finish the game." in host.visibleTexts())
        }
    }

    @Test
    fun coachMarksWalkThePlayAndChallengeButtonsAndTabsOnce() {
        host.startMain()
        // The mask shows after a delay, so the test waits up to 15 seconds for it.
        host.runUntil(15_000) { it!!.findViewById<View>(R.id.guideMask)!!.isShown }
        val mask = host.activity!!.findViewById<View>(R.id.guideMask)!!
        assertTrue("Tap here to play a game." in host.visibleTexts())
        tap(mask)
        assertTrue("Tap here to start a challenge." in host.visibleTexts())
        tap(mask)
        assertTrue(host.activity!!.findViewById<View>(R.id.textGuideLeaderboard)!!.isShown)
        tap(mask)
        // After three taps the mask has shown all its steps and is hidden.
        assertFalse(mask.isShown)

        host.launch(MainActivity::class.java)
        host.runUntil(3_000) { false }
        // A fresh MainActivity does not show the mask again, so the coach marks appear only once.
        assertFalse(host.activity!!.findViewById<View>(R.id.guideMask)!!.isShown)
    }
}
