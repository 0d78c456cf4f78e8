/*
 * Tests the leaderboard tab against the game server. openBoard starts the app, adds alice and bob,
 * opens the tab and waits until bob's name is on screen. The first test checks that the badge is
 * cleared and that the guide mask hides on a tap. It then checks the row order, the medal on the
 * top row, the current-user row and the refresh label, and that the Time picker reorders the rows.
 * rename drives the edit button, and the other tests use it for a good nickname and for empty,
 * taken and server-failed ones.
 */
package com.galrafen.klondike.app.ui.leaderboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.components.LeaderboardItemView
import com.goodiebag.horizontalpicker.HorizontalPicker
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun openBoard(): MainActivity {
        val main = host.startMain()
        host.game.addPlayer("alice", 90, 200_000)
        host.game.addPlayer("bob", 80, 100_000)
        main.findViewById<View>(R.id.navigation_leaderboard)!!.performClick()
        // The rows come from the game server and arrive later, so bob's name showing marks the end
        // of the load.
        host.runUntil(15_000) { "bob" in host.visibleTexts() }
        return main
    }

    private fun rows(main: MainActivity) = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.leaderboardView)!!
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) as LeaderboardItemView } }

    @Test
    fun leaderboardTabLoadsRowsAndReloadsOnPicker() {
        val main = openBoard()
        assertFalse(main.leaderboardBadge.isVisible)
        // The stored default is true, so this passes only if opening the tab wrote false.
        assertFalse(LocalDatabase.sharedPref.getBoolean("displayRankBadge", true))
        val guide = main.findViewById<View>(R.id.leaderboardGuideMask)!!
        assertTrue(guide.isShown)
        guide.performClick()
        assertFalse(guide.isShown)
        // On the first board alice (90) ranks above bob (80).
        assertEquals(listOf("alice", "bob"), rows(main).map { it.item!!.username })
        assertNotNull(rows(main)[0].findViewById<ImageView>(R.id.imageLeaderboardMedal)!!.drawable)
        assertEquals("player1", main.findViewById<LeaderboardItemView>(R.id.currentUser)!!.item!!.username)
        val refreshTime = main.findViewById<TextView>(R.id.textLeaderboardRefreshTime)!!
        // The refresh label is filled in after the rows, so it needs its own wait.
        host.runUntil(15_000) { refreshTime.text.startsWith("Last update") }
        assertTrue(refreshTime.text.startsWith("Last update"))
        // Picking "Time" reloads the board: the fastest first, shown as m:ss.cc.
        main.findViewById<HorizontalPicker>(R.id.classPicker)!!.getChildAt(2).performClick()
        host.runUntil(15_000) { "1:40.00" in host.visibleTexts() }
        // On Time bob's 100_000 shows as 1:40.00 (100 s is 1 min 40 s) and puts him ahead of
        // alice's 200_000.
        assertEquals(listOf("bob", "alice"), rows(main).map { it.item!!.username })
    }

    private fun rename(main: MainActivity, name: String) {
        val me = main.findViewById<LeaderboardItemView>(R.id.currentUser)!!
        val edit = me.findViewById<View>(R.id.buttonEditUsername)!!
        // The first click puts the row into editing, and the second click after setText submits
        // the name.
        edit.performClick()
        me.usernameView.setText(name)
        // Clearing old toasts keeps a toast from an earlier rename from ending the wait below.
        ShadowToast.reset()
        edit.performClick()
        host.runUntil(15_000) { ShadowToast.getTextOfLatestToast() != null || host.game.accounts[0].nickname == name }
        // The extra half second lets the row show the server's answer before the caller reads it.
        host.runUntil(500) { false }
    }

    @Test
    fun changeNicknameShowsNewName() {
        val main = openBoard()
        rename(main, "carol")
        assertEquals("carol", host.game.accounts[0].nickname)
        assertEquals("carol", main.findViewById<LeaderboardItemView>(R.id.currentUser)!!.usernameView.text.toString())
    }

    @Test
    fun emptyTakenOrFailedNicknameToasts() {
        val main = openBoard()
        rename(main, "")
        assertEquals(main.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast())
        rename(main, "alice")
        assertEquals(main.getString(R.string.username_taken), ShadowToast.getTextOfLatestToast())
        // After the taken name the row must still show the old nickname.
        assertEquals("player1", main.findViewById<LeaderboardItemView>(R.id.currentUser)!!.usernameView.text.toString())
        // Adding this endpoint to failNext makes the rename to dave fail on the server side, as
        // the two checks below expect.
        host.game.failNext += "user/set_basic_information"
        rename(main, "dave")
        assertEquals(main.getString(R.string.username_change_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("player1", host.game.accounts[0].nickname)
    }
}
