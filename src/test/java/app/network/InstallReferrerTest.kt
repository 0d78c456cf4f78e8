/*
 * Checks that the store's install referrer is split into UTM fields that reach the account the app
 * registers. Each test gives InstallReferrerHandler an InstallReferrerClient that connects at once
 * and returns a fixed referrer string. It starts that client with an InstallReferrerListener, then
 * launches SplashActivity and waits for MainActivity. The registered account and the
 * GameCenterRelated preferences are then read back, and the AppHost is stopped after every test.
 */
package app.network

import android.content.Context
import android.os.Bundle
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The install referrer: the store's answer is stored and sent with the account registration. */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** Stands in for the Play Store (absent here), answering the app's referrer handler with [referrer]. */
    private fun storeAnswers(referrer: String) {
        val handler = InstallReferrerHandler()
        // The client reports itself ready and answers OK to the connection straight away. Its
        // ReferrerDetails wraps [referrer] under the install_referrer key, which is the key the
        // library's getter reads.
        handler.referrerClient = object : InstallReferrerClient() {
            override fun isReady() = true
            override fun startConnection(listener: InstallReferrerStateListener) =
                listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
            override fun endConnection() {}
            override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
        }
        // The connection is started before the app launches, so the listener has already handled
        // the referrer when the splash flow registers the account.
        handler.referrerClient.startConnection(InstallReferrerListener(handler, host.context))
        host.launch(SplashActivity::class.java)
        // The wait ends only once MainActivity is current, and the tests rely on registration
        // being over by then.
        host.runUntil { it is MainActivity }
    }

    @Test
    fun referrerCampaignReachesTheRegisterCall() {
        storeAnswers("utm_source=old_app&utm_medium=Upgrade_Game&utm_campaign=gc-token-9")
        // single() fails if the launch registered no account or more than one, so this also checks
        // that exactly one registration took place.
        val account = host.game.accounts.single()
        assertEquals(listOf("gc-token-9", "old_app", "Upgrade_Game"), listOf(account.utmCampaign, account.utmSource, account.utmMedium))
        // The utm_campaign value is also kept as the token in GameCenterRelated, the same
        // preference that HandOverTest seeds and reads.
        assertEquals("gc-token-9", host.context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).getString("Token", null))
    }

    @Test
    fun referrerWithoutUtmFieldsRegistersWithEmptyOnes() {
        // This referrer has no utm_ keys at all; the gclid pair and the bare word are ignored.
        storeAnswers("gclid=abc&organic")
        val account = host.game.accounts.single()
        // Missing fields arrive as empty strings, not nulls, on all three account fields.
        assertEquals(listOf("", "", ""), listOf(account.utmCampaign, account.utmSource, account.utmMedium))
    }
}
