/*
 * Checks the main-screen gem counter against the host server's account. Earning updates both.
 * Spending changes the server balance at once and the counter only with the next status. A failed
 * earn call that is retried credits the gems only once.
 */
package app.gc

import android.widget.TextView
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.MainApplication
import host.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GemWalletTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun gemCounterFollowsEarnAndSpend() {
        val main = host.startMain()
        val gc = (main.application as MainApplication).getGcHelper()
        val counter = main.findViewById<TextView>(R.id.indicatorEntryCount)!!
        // earnEntries works asynchronously, so the wait covers both the server balance and the
        // counter.
        gc.earnEntries(50, false)
        host.runUntil(15_000) { host.game.accounts[0].gems == 50 && counter.text.toString() == "50" }
        assertEquals("50", counter.text.toString())
        // The spend returns true and takes the server balance from 50 to 30 straight away.
        assertEquals(true, runBlocking { gc.gcSpendEntry(20) })
        assertEquals(30, host.game.accounts[0].gems)
        // The counter takes the spent balance with the next status the server sends.
        gc.earnEntries(5, false)
        // The spent balance of 30 plus 5 gives 35.
        host.runUntil(15_000) { counter.text.toString() == "35" }
        assertEquals("35", counter.text.toString())
    }

    @Test
    fun earnRetriedAfterFailedCallSendsGemsOnce() {
        val main = host.startMain()
        val gc = (main.application as MainApplication).getGcHelper()
        // The next earn_entry call fails once; the retry must not credit the 40 twice.
        host.game.failNext += "casual_games/earn_entry"
        gc.earnEntries(40, false)
        host.runUntil(15_000) { host.game.accounts[0].gems > 0 }
        // Two more idle seconds, so any second credit would show up.
        host.runUntil(2_000) { false }
        assertEquals(40, host.game.accounts[0].gems)
    }
}
