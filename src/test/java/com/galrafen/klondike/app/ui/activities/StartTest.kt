/*
 * Runs the app under Robolectric from SplashActivity to MainActivity through AppHost, which steps
 * the main looper and launches each activity the app starts. One test checks that the game server
 * holds one account and GcHelper is logged in, then selects each bottom-navigation item and checks
 * the nav host's primary fragment. The other marks that account as moved and replays pause and
 * resume until the migration dialog shows.
 */
package com.galrafen.klondike.app.ui.activities

import androidx.navigation.fragment.NavHostFragment
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.achievements.AchievementsFragment
import com.galrafen.klondike.app.ui.entry.EntryFragment
import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment
import com.galrafen.klondike.app.ui.localRank.LocalRankFragment
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: launcher to the main screen through the log-in, its tabs, and the moved-account lock-out. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun start(): MainActivity {
        host.launch(SplashActivity::class.java)
        // The 60 s is real time; on timeout runUntil returns the activity still shown, so the cast
        // is what fails.
        return host.runUntil(60_000) { it is MainActivity } as MainActivity
    }

    @Test
    fun launcherLogsInAndEachTabOpensItsFragment() {
        val main = start()
        assertEquals(1, host.game.accounts.size)
        assertTrue(main.mainApp.getGcHelper().loggedIn)
        val tabs = mapOf(
            R.id.navigation_local_rank to LocalRankFragment::class.java,
            R.id.navigation_leaderboard to LeaderboardFragment::class.java,
            R.id.navigation_achievements to AchievementsFragment::class.java,
            R.id.navigation_entry to EntryFragment::class.java,
        )
        val navHost = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        for ((item, fragment) in tabs) {
            main.navView.selectedItemId = item
            // A predicate that never holds just runs the looper for the whole second, letting the
            // navigation from the selection settle before the check.
            host.runUntil(1_000) { false }
            assertEquals(fragment, navHost.childFragmentManager.primaryNavigationFragment!!.javaClass)
        }
    }

    @Test
    fun movedAccountGetsTheLockOutDialogOnResume() {
        val main = start()
        host.game.accounts.single().moved = true
        host.controller!!.pause().resume()
        host.runUntil(15_000) { main.migrationDialog?.isShowing == true }
        assertTrue(main.migrationDialog!!.isShowing)
    }
}
