/*
 * Writes best moves and a best time into LocalDatabase after the app starts but before the
 * local-records tab opens, so the tab reads them when it opens. The time 125_430 ms is shown as
 * 2:05.43, since 125.43 s is 2 min 5.43 s.
 */
package com.galrafen.klondike.app.ui.localRank

import android.view.View
import android.widget.TextView
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalRankTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun localRecordsTabShowsStoredBests() {
        val main = host.startMain()
        LocalDatabase.movesRank = listOf(80, 95)
        LocalDatabase.timeRank = listOf(125_430L)
        main.findViewById<View>(R.id.navigation_local_rank)!!.performClick()
        // A missing view gives the string "null" here rather than throwing, so the wait just goes
        // on.
        fun text(id: Int) = main.findViewById<TextView>(id)?.text.toString()
        host.runUntil(15_000) { text(R.id.textLocalRankTime1) == "2:05.43" }
        assertEquals(listOf("80", "95", "2:05.43"), listOf(text(R.id.textLocalRankMoves1), text(R.id.textLocalRankMoves2), text(R.id.textLocalRankTime1)))
    }
}
