/*
 * Walks through the rating invitation. Collecting an achievement opens a reward dialog, then the
 * five-stars dialog. With four stars its positive button opens the store page; with one star it
 * opens a mail form, and the cross closes the dialog. A separate test enters a game with no ticket
 * left and expects a dialog recommending other games. shownView searches the view tree, dialogWith
 * waits for the latest dialog and assertWordsShown checks its four texts.
 */
package app.gc

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import achievement.Achievement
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
import android.content.pm.ResolveInfo
import com.galrafen.klondike.app.FiveStarsDialog
import com.galrafen.klondike.app.db.LocalDatabase

/** The rating invitation after collecting an achievement: pre-five-stars reward, then the stars. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {
    private val host = AppHost()

    @After fun tearDown() = host.stop()

    /**
     * Depth-first search for a shown view with the id. A hidden match is passed over and its
     * children are still searched.
     */
    private fun shownView(root: View, id: Int): View? =
        if (root.id == id && root.isShown) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shownView(g.getChildAt(it), id) } }

    /**
     * Waits until the latest dialog is showing and holds the id, then looks the view up again. It
     * gives null if that never happens.
     */
    private fun dialogWith(id: Int): View? = host.runUntil(15_000) { ShadowDialog.getLatestDialog()?.let { d -> d.isShowing && d.findViewById<View>(id) != null } == true }
        .let { (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById(id) }

    /** The five-stars dialog shows the server's title, reply and button words. */
    private fun assertWordsShown(d: Dialog) = listOf(R.id.uiDialogTitle, R.id.uiDialogReply, R.id.uiDialogButtonPositive, R.id.uiDialogButtonNegative)
        .forEach { d.findViewById<TextView>(it)!!.let { v -> assertTrue(v.isShown && v.text.isNotBlank()) } }

    @Test fun collectingAnAchievementInvitesRatingOnceAndFiveStarsOpenTheStore() {
        host.launch(SplashActivity::class.java)
        val main = host.runUntil(60_000) { it is MainActivity } as MainActivity
        // A player registered two days ago.
        main.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE).edit()
            .putLong("RegisterTime", System.currentTimeMillis() - 2 * 86_400_000L).commit()
        // Unlocking the first achievement gives the achievements tab something to collect.
        main.unlockAchievement(Achievement.values().first())
        main.navView.selectedItemId = R.id.navigation_achievements
        host.runUntil(15_000) { shownView(main.window.decorView, R.id.buttonCollectAchievement) != null }
        // The balance before collecting; the reward must raise it.
        val gems = main.mainApp.getGcHelper().totalEntries()
        shownView(main.window.decorView, R.id.buttonCollectAchievement)!!.performClick()
        // The reward dialog's positive button leads on to the stars.
        dialogWith(R.id.ui_dialog_button_positive)!!.performClick()
        // Four stars.
        dialogWith(R.id.uiDialogStar4)!!.performClick()
        assertWordsShown(ShadowDialog.getLatestDialog() as Dialog)
        assertTrue(main.mainApp.getGcHelper().totalEntries() > gems)
        // With four stars the positive button starts an ACTION_VIEW intent for this package's
        // store details page.
        dialogWith(R.id.uiDialogButtonPositive)!!.performClick()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.contains("details?id=${main.packageName}"))
        // Not invited again within its period.
        assertFalse(main.mainApp.getGcHelper().inviteRatingOrNot(main))
    }

    @Test fun fewerStarsOpenTheMailFormAndTheCrossDismisses() {
        val main = host.startMain()
        // The device has a mail app.
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")),
            ResolveInfo().apply { isDefault = true; activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail.app"; name = "Mail" } })
        // Shown directly, without the reward dialog before it.
        val stars = FiveStarsDialog(main, FiveStarsDialog.PrevDialogMode.NOT_SHOW_PREV_DIALOG).apply { show() }
        // One star.
        stars.findViewById<View>(R.id.uiDialogStar1)!!.performClick()
        // Half a second for the dialog to change to its feedback words.
        host.runUntil(500) { false }
        assertWordsShown(stars)
        // With one star the positive button starts ACTION_SENDTO to a bare mailto: URI, which the
        // registered mail app resolves.
        stars.findViewById<View>(R.id.uiDialogButtonPositive)!!.performClick()
        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        // A new dialog, this time closed with the cross alone.
        val again = FiveStarsDialog(main, FiveStarsDialog.PrevDialogMode.NOT_SHOW_PREV_DIALOG).apply { show() }
        again.findViewById<View>(R.id.uiDialogDismissButton)!!.performClick()
        host.runUntil(15_000) { !again.isShowing }
        assertFalse(again.isShowing)
    }

    @Test fun enteringAGameWithNoTicketLeftRecommendsOtherGames() {
        val main = host.startMain()
        // The server has no chance left for this player either, and the start-up calls are answered.
        host.game.accounts.single().apply { chances = 0; refillStart = System.currentTimeMillis() }
        // Three idle seconds so the start-up calls are answered with zero chances.
        host.runUntil(3_000) { false }
        // Action-point mode 1 with zero tickets and a current timestamp.
        LocalDatabase.actionPointMode = 1
        LocalDatabase.sharedPref.edit().putBoolean("guideFinished", true).putInt("currentTickets", 0)
            .putLong("ticketTimestamp", System.currentTimeMillis()).commit()
        // Runs the local refill step on the ticket state just written, before the click.
        LocalDatabase.refillTickets(false)
        main.findViewById<View>(R.id.buttonEnterGame)!!.performClick()
        // The recommendation dialog is recognized by its game banner.
        dialogWith(R.id.uiGameBanner)!!
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).findViewById<android.widget.TextView>(R.id.uiDialogContent)!!.text.isNotBlank())
        // The click ends there: no game starts.
        assertSame(main, host.activity)
    }
}
