/*
 * Checks the achievements tab against the player's stored achievement states. Each state is one
 * character per achievement; the string is written under achievements in
 * app.daily.FirebaseDatabase before the tab is opened. The tab lists unlocked achievements first
 * and collected ones last. Collecting pays 100 gems to the server account and rewrites the stored
 * character to 'c'. Unlocking from MainActivity shows a popup and a badge on the tab.
 */
package com.galrafen.klondike.app.ui.achievements

import android.view.View
import android.widget.TextView
import achievement.Achievement
import app.achievements.AchievementAdapter
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.daily.FirebaseDatabase as Rtdb

@RunWith(RobolectricTestRunner::class)
class AchievementsTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** Stores [states] (one l/u/c a achievement) for the player and opens the achievements tab. */
    private fun openAchievements(states: String): MainActivity {
        val main = host.startMain()
        // The states are written after startMain and before the tab click, so the list is built
        // from them.
        Rtdb.rootRef!!.child("achievements").setValue(states)
        main.findViewById<View>(R.id.navigation_achievements)!!.performClick()
        host.runUntil(10_000) { shown(main).isNotEmpty() }
        return main
    }

    private fun shown(main: MainActivity) =
        (main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.achievementsList)!!.adapter as AchievementAdapter).currentList.map { it.achievement }

    private fun collectFirst(main: MainActivity, clicks: Int) {
        val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.achievementsList)!!
        // Row 0 is the first achievement in the list. In listIsOrderedAndCollectPaysGems that is
        // the unlocked CHANGE_UI.
        val button = list.getChildAt(0).findViewById<View>(R.id.buttonCollectAchievement)!!
        repeat(clicks) { button.performClick() }
        // The wait ends at the first payment. The fixed three-second wait that follows gives any
        // second payment time to arrive, so a double pay would show in the gem count.
        host.runUntil(10_000) { host.game.accounts[0].gems > 0 }
        host.runUntil(3_000) { false }
    }

    @Test
    fun listIsOrderedAndCollectPaysGems() {
        // CHALLENGE_2_WIN collected, CHANGE_UI unlocked, the rest (hidden RESET_60_SECS too) locked.
        val main = openAchievements("lcllllllu")
        assertEquals(Achievement.CHANGE_UI, shown(main).first())
        assertEquals(Achievement.CHALLENGE_2_WIN, shown(main).last())
        // A locked hidden achievement shows the placeholder, not its name.
        main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.achievementsList)!!
            .scrollToPosition(shown(main).indexOf(Achievement.RESET_60_SECS))
        // Each fixed wait after a scroll lets the RecyclerView bind the rows that are now on
        // screen before their texts are read.
        host.runUntil(1_000) { false }
        assertTrue(main.getString(R.string.hidden_achievement) in host.visibleTexts())
        (main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.achievementsList)!!).scrollToPosition(0)
        host.runUntil(1_000) { false }
        collectFirst(main, 1)
        assertEquals(100, host.game.accounts[0].gems)
        assertEquals('c', (Rtdb.rootRef!!.child("achievements").get().result.value as String)[8])
        // The entry tab's counter shows the same 100 gems the server account received.
        assertEquals("100", main.findViewById<TextView>(R.id.indicatorEntryCount)!!.text.toString())
    }

    @Test
    fun collectingTwicePaysOnce() {
        // Only character 8, CHANGE_UI, is unlocked, and it is clicked twice.
        val main = openAchievements("llllllllu")
        collectFirst(main, 2)
        assertEquals(100, host.game.accounts[0].gems)
    }

    @Test
    fun unlockShowsPopupAndRaisesBadge() {
        val main = host.startMain()
        main.unlockAchievement(Achievement.CHANGE_UI)
        // The popup opens after a delay, so the test waits up to 15 seconds for it.
        host.runUntil(15_000) { main.achievementPopup.popupWindow?.isShowing == true }
        val popupText = main.achievementPopup.popupWindow!!.contentView.findViewById<TextView>(R.id.textAchievementName)!!.text
        assertEquals(main.getString(Achievement.CHANGE_UI.achievementName), popupText.toString())
        assertTrue(main.navView.getBadge(R.id.navigation_achievements)!!.isVisible)
    }
}
