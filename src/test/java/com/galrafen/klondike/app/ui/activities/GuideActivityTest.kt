package com.galrafen.klondike.app.ui.activities

import android.app.Activity
import android.view.View
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.ui.KlondikeWidget
import host.AppHost
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun page(id: Int): KlondikeWidget {
        host.runUntil(10_000) { it?.findViewById<KlondikeWidget>(id)?.isEnabled == true }
        return host.activity!!.findViewById(id)!!
    }

    private fun tap(v: View) {
        v.performClick()
        host.runUntil(1_000) { false }
        println("PROBE after tap: " + host.activity + " " + host.visibleTexts())
    }

    private fun KlondikeWidget.waste(): View = findViewById<View>(cardPositions.entries.first { it.value.first == -5 }.key)!!

    @Test
    fun probe() {
        ShadowLog.stream = System.out
        host.launch(SplashActivity::class.java)
        host.runUntil(60_000) { it is MainActivity }
        host.activity!!.findViewById<View>(R.id.buttonEnterGame)!!.performClick()
        page(R.id.guideGameArea1).run {
            println("PROBE piles " + piles.map { it.size })
            tap(piles[0].last()); println("PROBE piles " + piles.map { it.size })
            tap(piles[2][2]); println("PROBE piles " + piles.map { it.size })
            tap(piles[4][4]); println("PROBE piles " + piles.map { it.size })
        }
        page(R.id.guideGameArea2).run {
            println("PROBE p2 piles " + piles.map { it.size })
            tap(deckTop); tap(deckTop); tap(waste()); println("PROBE piles " + piles.map { it.size })
            tap(deckTop); tap(waste()); println("PROBE piles " + piles.map { it.size })
            tap(piles[1][1]); tap(piles[1][0]); println("PROBE piles " + piles.map { it.size })
        }
        page(R.id.guideGameArea3).run {
            println("PROBE p3 piles " + piles.map { it.map { c -> c.card } } + " waste " + cardPositions)
            tap(piles[4][1]); println("PROBE piles " + piles.map { it.size })
            tap(host.activity!!.findViewById<View>(R.id.guideAutoComplete)!!)
        }
        val shown = host.runUntil(20_000) { it is GameActivity }
        println("PROBE end " + shown)
    }
}
