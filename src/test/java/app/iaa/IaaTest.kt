/*
 * Starts the app through AppHost against the host's IAA server and checks the promotion popups.
 * The default reply gives an image popup: it posts stats once, its OK button opens the store, and
 * each step is logged. A reply with minDisplayDuration makes the close button count down before it
 * works. A reply with a page url shows a web-page popup whose close dismisses it.
 */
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
        // Waits until the image popup's OK button is shown.
        host.runUntil(10_000) { (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<View>(R.id.ok_button)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        // Exactly one stats post by the time the popup is up.
        assertEquals(1, host.iaa.statsPosts.size)
        // Pressing OK opens the store through ACTION_VIEW and closes the popup.
        dialog.findViewById<View>(R.id.ok_button)!!.performClick()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.contains("app.free.quiz.jp"))
        assertFalse(dialog.isShowing)
        // Each step was posted to the action log.
        host.runUntil(15_000) { host.iaa.actions.size >= 3 }
        // Logged in order: loaded, shown, button pressed.
        assertEquals(listOf("loadIAA", "showIAA", "pressButton"), host.iaa.actions)
    }

    @Test fun theCloseButtonCountsDownAndClosesThePopupOnlyAfterwards() {
        // Text replacement puts minDisplayDuration 2000 ms right after the first item's id field
        // in the default reply.
        host.iaa.reply = host.iaa.defaultReply().replace("\"id\":1,", "\"id\":1,\"minDisplayDuration\":2000,")
        host.startMain()
        host.runUntil(10_000) { (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<View>(R.id.ok_button)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        val countdown = dialog.findViewById<android.widget.TextView>(R.id.cancel_button)!!
        val close = dialog.findViewById<View>(R.id.cancel_button_fl)!!
        // The countdown reads 1 or 2, depending on how far the host has run.
        assertTrue(countdown.text.toString() in setOf("1", "2"))
        // A tap during the countdown leaves the popup open.
        close.performClick()
        assertTrue(dialog.isShowing)
        // X marks the end of the countdown; after that the same tap closes the popup.
        host.runUntil(15_000) { countdown.text.toString() == "X" }
        close.performClick()
        host.runUntil(15_000) { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }

    @Test fun anHtmlReplyShowsTheWebPagePopupWhoseCloseDismissesIt() {
        // A reply carrying a page url leads to the web-page popup.
        host.iaa.reply = """{"iaa":{"id":2,"type":"promotion","title":"New game","url":"https://example.com/iaa.html"}}"""
        host.startMain()
        // Waits for the shared DialogHolder instance to be an HtmlIaaDialog whose dialog has been
        // built.
        host.runUntil(10_000) { (DialogHolder.instance as? HtmlIaaDialog)?.dialog != null }
        val dialog = (DialogHolder.instance as HtmlIaaDialog).dialog!!
        // The web view tells its client the page has loaded.
        val web = dialog.findViewById<android.webkit.WebView>(R.id.iaaWebView)!!
        // Robolectric loads no page, so the test calls onPageFinished itself.
        shadowOf(web).webViewClient.onPageFinished(web, "https://example.com/iaa.html")
        assertTrue(dialog.isShowing)
        // The header shows the title from the reply.
        assertEquals("New game", dialog.findViewById<android.widget.TextView>(R.id.iaaDialogHeaderTextView)!!.text.toString())
        // The close text dismisses the popup.
        dialog.findViewById<View>(R.id.closeIaaDialogTextView)!!.performClick()
        host.runUntil(15_000) { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }
}
