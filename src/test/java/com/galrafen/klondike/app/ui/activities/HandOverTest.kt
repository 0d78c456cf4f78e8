/*
 * Checks the hand-over between two app versions. SplashActivity queries another package for its
 * token. MainActivity answers a GameCenterCall intent with stored credentials. Transfer extras at
 * launch restore the account and rankings. When the server's home extra names a target package,
 * MainActivity offers that app: by its store page, or by launching it with the game data when it
 * is installed. Hand-over values land in the FenneTia_InstallReferrer preferences; tokens live in
 * GameCenterRelated.
 */
package com.galrafen.klondike.app.ui.activities

import android.app.Activity
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import host.AppHost
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The hand-over between app versions: token requests, transfer extras at start, end-of-service dialog. */
@RunWith(RobolectricTestRunner::class)
class HandOverTest {
    private val host = AppHost()
    /**
     * The getter opens the preferences on every read, so it always sees what the app has just
     * written.
     */
    private val prefs get() = host.context.getSharedPreferences("FenneTia_InstallReferrer", Context.MODE_PRIVATE)

    @After
    fun tearDown() = host.stop()

    private fun start(intent: Intent = Intent(host.context, SplashActivity::class.java)): MainActivity {
        host.launch(SplashActivity::class.java, intent)
        return host.runUntil { it is MainActivity } as MainActivity
    }

    @Test
    fun tokenAskedOfAnotherVersionIsAnsweredAndStored() {
        host.context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).edit().putString("Token", "gc-old").commit()
        val splash = host.launch(SplashActivity::class.java)
        var asked = false
        // The query runs in the splash activity's own scope; the callback only marks that
        // navigation was reached.
        splash.scope.launch { splash.queryGcTokenAndNavigate("free.solitaire.card.game.jp") { asked = true } }
        host.runUntil { asked }
        // The answered token is stored as the campaign, and the medium is set to Upgrade_Game, as
        // with an upgrade referrer.
        assertEquals("gc-old", prefs.getString("CampaignName", null))
        assertEquals("Upgrade_Game", prefs.getString("MediumName", null))
    }

    @Test
    fun gameCenterCallWithNoCredentialsStoredAnswersEmptyOnes() {
        val main = host.launch(MainActivity::class.java,
            Intent(host.context, MainActivity::class.java).putExtra("GameCenterCall", "gc-new"))
        // The activity finishes at once and returns its result without showing a screen.
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
        assertEquals("", shadowOf(main).resultIntent.getStringExtra("username"))
        assertEquals("", shadowOf(main).resultIntent.getStringExtra("password"))
        // The token from the call is kept even though no credentials exist to return.
        assertEquals("gc-new", host.context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).getString("Token", null))
    }

    @Test
    fun transferExtrasAtStartRestoreTheAccountAndGameData() {
        host.game.addPlayer("old", 90, 100_000)
        val old = host.game.accounts.single()
        // The extras carry the old account's login and the rankings as JSON in UpdateGame.
        start(Intent(host.context, SplashActivity::class.java)
            .putExtra("transfer_account", "gc-7")
            .putExtra("UpdateGame", """{"moves_rank":[80,95],"time_rank":[120000]}""")
            .putExtra("connect_method", 0).putExtra("username", old.username).putExtra("password", old.password))
        // The server still holds one account and no new one, so the app signed in with the given
        // credentials instead of registering.
        assertEquals(listOf(old), host.game.accounts)
        assertEquals(listOf(80, 95), LocalDatabase.movesRank)
        // The JSON number 120000 is read back as a Long in the time ranking.
        assertEquals(listOf(120000L), LocalDatabase.timeRank)
        assertEquals("Upgrade_Game", prefs.getString("MediumName", null))
    }

    @Test
    fun endOfServiceDialogSendsThePlayerToTheNewAppsStorePage() {
        host.game.homeExtra = mapOf("target_package_name" to "free.solitaire.card.games.jp", "gems_multiplier" to 0.5f)
        start()
        val dialog = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(R.id.content) != null }
        // The gem amount shown in the dialog is checked with gems_multiplier at 0.5.
        assertTrue(dialog.requireViewById<TextView>(R.id.content).text.contains("310 gems"))
        dialog.requireViewById<android.view.View>(R.id.uiTransferButton).performClick()
        val store = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertTrue(store.dataString!!.startsWith("market://details?id=free.solitaire.card.games.jp"))
    }

    @Test
    fun migrationDialogLaunchesTheInstalledNewAppWithTheAccountAndGameData() {
        val newApp = "free.solitaire.card.games.jp"
        val launcher = ComponentName(newApp, "$newApp.Launcher")
        // Installing the target package with a launcher activity makes the app choose the
        // migration dialog instead of the store page.
        shadowOf(host.context.packageManager).run {
            @Suppress("DEPRECATION")
            installPackage(PackageInfo().apply { packageName = newApp; versionCode = 10088; applicationInfo = ApplicationInfo().apply { packageName = newApp } })
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        host.game.homeExtra = mapOf("target_package_name" to newApp)
        LocalDatabase.movesRank = listOf(77)
        start()
        // The dialog is found by its title text, and its positive button is pressed.
        ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(R.id.uiDialogTitle)?.text?.toString() == "データの移行" }
            .requireViewById<android.view.View>(R.id.uiDialogButtonPositive).performClick()
        val started = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertEquals(launcher, started.component)
        // The new app receives exactly the serialized game state, which includes the movesRank set
        // above.
        assertEquals(LocalDatabase.serializeGameState(), started.getStringExtra("UpdateGame"))
        assertTrue(started.hasExtra("transfer_account"))
    }

    @Test
    fun transferInformDialogRecommendsTheNewAppAndOpensItsStorePage() {
        host.game.homeExtra = mapOf("target_package_name" to "free.solitaire.card.games.jp")
        start()
        val dialog = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(R.id.messageText) != null }
        assertTrue(dialog.requireViewById<TextView>(R.id.messageText).text.startsWith("A new version of"))
        dialog.requireViewById<android.view.View>(R.id.uiTransferButton).performClick()
        val store = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertTrue(store.dataString!!.startsWith("market://details?id=free.solitaire.card.games.jp"))
    }

    @Test
    fun transferPanelShowsAfterTheInformDialogOpensTheStoreAndSlidesAway() {
        host.game.homeExtra = mapOf("target_package_name" to "free.solitaire.card.games.jp")
        val main = start()
        // Closing the dialog, instead of pressing its transfer button, is what brings up the panel
        // in MainActivity.
        ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(R.id.messageText) != null }
            .requireViewById<android.view.View>(R.id.closeButton).performClick()
        host.runUntil { main.binding.uiTransferDialog.visibility == android.view.View.VISIBLE }
        assertEquals(android.view.View.VISIBLE, main.binding.uiTransferDialog.visibility)
        main.binding.uiTransferButton.performClick()
        val store = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertTrue(store.dataString!!.startsWith("market://details?id=free.solitaire.card.games.jp"))
        // Tapping the panel itself hides it, and the button ends GONE.
        main.binding.uiTransferDialog.performClick()
        host.runUntil(15_000) { main.binding.uiTransferButton.visibility == android.view.View.GONE }
        assertEquals(android.view.View.GONE, main.binding.uiTransferButton.visibility)
    }
}
