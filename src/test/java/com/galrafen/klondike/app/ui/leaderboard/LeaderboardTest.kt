package com.galrafen.klondike.app.ui.leaderboard

import android.view.View
import android.widget.Chronometer
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import host.AppHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun leaderboardTabShowsRows() {
        host.launch(SplashActivity::class.java)
        val main = host.runUntil(60_000) { it is MainActivity } as MainActivity
        fun av() = main.window.decorView.parent.let { it.javaClass.getDeclaredField("mAppVisible").apply{isAccessible=true}.get(it) }
        println("AV0 " + av() + " " + host.activity)
        host.runUntil(3_000) { false }
        println("AV1 " + av() + " " + host.activity)
        host.game.addPlayer("alice", 90, 200_000)
        host.game.addPlayer("bob", 80, 100_000)
        main.findViewById<View>(R.id.navigation_leaderboard)!!.performClick()
        host.runUntil(3_000) { false }
        val t = main.findViewById<Chronometer>(R.id.textLeaderboardRefreshTime)!!
        for (n in listOf("mRunning","mVisible","mStarted")) println(n + "=" + Chronometer::class.java.getDeclaredField(n).apply{isAccessible=true}.get(t))
        println("WV " + t.windowVisibility + " decor " + main.window.decorView.windowVisibility + " attached " + t.isAttachedToWindow)
        val vri = main.window.decorView.parent; println("VRI " + vri.javaClass + " vis " + main.window.decorView.visibility + " appVisible " + vri.javaClass.getDeclaredField("mAppVisible").apply{isAccessible=true}.get(vri))
        println("TEXTS " + host.visibleTexts())
    }
}
