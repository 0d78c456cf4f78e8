package app.iaa

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import host.AppHost
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The cross-promotion (IAA) popup the main screen asks the IAA server for. */
@RunWith(RobolectricTestRunner::class)
class IaaTest {
    private val host = AppHost()

    @After fun tearDown() = host.stop()

    @Test fun mainScreenShowsTheServedImagePopupWhoseButtonOpensTheStore() {
        host.launch(SplashActivity::class.java)
        host.runUntil(60_000) { it is MainActivity }
        host.runUntil(10_000) { (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<View>(R.id.ok_button)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertEquals(1, host.iaa.statsPosts.size)
        dialog.findViewById<View>(R.id.ok_button)!!.performClick()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.contains("app.free.quiz.jp"))
        assertFalse(dialog.isShowing)
    }
}
