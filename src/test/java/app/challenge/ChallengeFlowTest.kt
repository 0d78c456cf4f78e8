/*
 * Plays the daily challenge end to end through AppHost, against the Realtime Database and the
 * host's game server. start() reaches a signed-in MainActivity and seeds the player's challenge
 * node. enterChallenge() and closeResult() walk through the race and its result dialog. Each test
 * then checks views, the challenge node, gems and server records. tearDown wipes the whole
 * database, so node values never carry over from one test to the next.
 */
package app.challenge

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cards.Klondike
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.ui.activities.ChallengeActivity
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import com.galrafen.klondike.app.ui.components.StyledDialogFragment
import com.galrafen.klondike.app.ui.entry.ChallengeFinishedFragment
import com.galrafen.klondike.app.ui.entry.EntryFragment
import com.google.firebase.database.FirebaseDatabase
import host.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import app.daily.FirebaseDatabase as FirebaseRepo

/**
 * The daily challenge as the player meets it on the entry tab: the Challenge button, the opponent
 * search, the race in ChallengeActivity, the result dialog, lives, refills, the 15-win reset. The
 * Realtime Database holds the published challenge_params and the player's challenge node.
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeFlowTest {
    private val host = AppHost()
    private val db = FirebaseDatabase.getInstance().reference
    private lateinit var main: MainActivity
    /**
     * Read through main each time, so it works only after start() has assigned main.
     */
    private val gc get() = (main.application as MainApplication).getGcHelper()
    /**
     * Searches the whole fragment tree and requires exactly one EntryFragment; it throws if there
     * are none or several.
     */
    private val entry get() = fragments().filterIsInstance<EntryFragment>().single()
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 3600_000L

    @After
    fun tearDown() {
        host.stop()
        // Setting the root to null removes challenge params, achievements and player nodes alike.
        db.setValue(null)
    }

    /** Shows the entry tab once signed in, with the player's challenge node set as given. */
    private fun start(wins: Int, losses: Int, lastRefill: Long = System.currentTimeMillis()) {
        host.launch(SplashActivity::class.java)
        // Waits for more than MainActivity: the database user's email must match the address built
        // from the local user id, so sign-in has finished.
        main = host.runUntil(60_000) {
            it is MainActivity && FirebaseRepo.currentUser?.email ==
                "${(it.application as MainApplication).getGcHelper().localStore.getUserId()}@a.com"
        } as MainActivity
        // game_started is false, so no race is treated as already running.
        FirebaseRepo.rootRef!!.child("challenge").setValue(
            mapOf("wins" to wins, "losses" to losses, "last_refill" to lastRefill, "game_started" to false))
        // The app reloads the node when the network comes back.
        host.runUntil(10_000) { gc.playerState.lastRefill == lastRefill || gc.connectionResumed() != Unit }
        // One more idle second for the entry tab to redraw from the loaded node.
        host.runUntil(1_000) { false }
    }

    /** The hearts the entry tab shows. */
    private fun lives() = entry.hpIndicator.hpIcons.count { it.visibility == View.VISIBLE }

    /**
     * Reads the node through the task's result and casts it to a map.
     */
    private fun challengeNode() = FirebaseRepo.rootRef!!.child("challenge").get().result.value as Map<*, *>

    /**
     * Depth-first over the child fragment managers, so fragments shown from inside other fragments
     * are found too.
     */
    private fun fragments(fm: FragmentManager = main.supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Collects text only from shown views; a hidden parent drops its whole subtree.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps Challenge and waits for the race to begin. */
    private fun enterChallenge(): ChallengeActivity {
        main.requireViewById<View>(R.id.challengeStartButton).performClick()
        val challenge = host.runUntil(20_000) { it is ChallengeActivity } as ChallengeActivity
        // Returns only once busyFlow drops, so the race is ready before the test acts on it.
        host.runUntil(15_000) { !challenge.busyFlow.value }
        return challenge
    }

    /** Waits for the result dialog, closes it as the player does and gives the texts it showed. */
    private fun closeResult(): List<String> {
        // Both conditions must hold: MainActivity is in front again and the result dialog is among
        // its fragments.
        host.runUntil(30_000) { it === main && fragments().any { f -> f is ChallengeFinishedFragment } }
        val view = fragments().filterIsInstance<ChallengeFinishedFragment>().single().requireView()
        val shown = texts(view)
        // The reset button closes the dialog; two idle seconds let the entry tab update.
        view.findViewById<View>(R.id.buttonFinishedReset)!!.performClick()
        host.runUntil(2_000) { false }
        return shown
    }

    @Test
    fun challengeFromButtonToResult() {
        // One earlier win, so winning this race makes 2.
        start(wins = 1, losses = 0)
        // Whole-number weights come back as Longs; an achievement string may be longer than the list.
        (0..14).forEach { db.child("challenge_params/distributions/$it/gamma_loc/b").setValue(35) }
        FirebaseRepo.rootRef!!.child("achievements").setValue("l".repeat(64))
        val challenge = enterChallenge()
        // The player's leaderboard name against an opponent name (no other players yet).
        assertTrue(host.visibleTexts().containsAll(listOf(host.game.accounts.single().nickname, main.getString(R.string.opponent_label))))
        // The player has played the deal down to the last face-down card; auto-complete finishes it.
        val position = Klondike(challenge.gameArea.game.serialize())
        // Applies the engine's hint once per pass until no tableau card is face up.
        while (position.tableau.any { pile -> pile.any { it.faceUp } }) position.applyMove(position.findHint())
        challenge.gameArea.loadGame(position)
        // One idle second for the loaded position to show before auto-complete is tapped.
        host.runUntil(1_000) { false }
        challenge.requireViewById<View>(R.id.buttonAutoComplete).performClick()

        val shown = closeResult()
        // The dialog must show the win title, the faster-than-opponent line, 2 wins and +500. The
        // shown list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(listOf(main.getString(R.string.win_title),
            main.getString(R.string.self_faster), main.getString(R.string.wins_mark, 2), "+500")))
        // Gems reach the server account asynchronously, so the test waits for 500.
        host.runUntil(15_000) { host.game.accounts.single().gems == 500 }
        assertEquals(500, host.game.accounts.single().gems)
        assertEquals(2, entry.winsProgress.progress)
        // A win costs no life, so three hearts remain.
        assertEquals(3, lives())
        assertEquals(2L, challengeNode()["wins"])
        // The single game record on the server is marked finished.
        assertTrue(host.game.records.single().finished)
        // CHALLENGE_1_GAME and CHALLENGE_2_WIN are unlocked.
        assertEquals("uu", (FirebaseRepo.rootRef!!.child("achievements").get().result.value as String).take(2))
        // A repeated submit of the finished game is refused and leaves the leaderboard and status as they are.
        val before = listOf(FirebaseRepo.leaderboardRef!!.get().result.value, FirebaseRepo.statusRef!!.get().result.value)
        // Resubmits directly through the repository rather than the UI.
        runBlocking { FirebaseRepo.submitChallenge(true, 0, 0, 1) }
        assertEquals(before, listOf(FirebaseRepo.leaderboardRef!!.get().result.value, FirebaseRepo.statusRef!!.get().result.value))
    }

    @Test
    fun thirdLossEndsTheDayAndTheStreak() {
        // Two losses already, so surrendering makes the third.
        start(wins = 4, losses = 2)
        val challenge = enterChallenge()
        challenge.requireViewById<View>(R.id.buttonSurrender).performClick()

        val shown = closeResult()
        assertTrue(shown.toString(), shown.containsAll(listOf(main.getString(R.string.loss_title), main.getString(R.string.self_surrender))))
        assertEquals(0, lives())
        // After the third loss, wins are back at 0 and losses stand at 3.
        assertEquals(listOf(0L, 3L), listOf(challengeNode()["wins"], challengeNode()["losses"]))
        // With no lives left the button offers the refill instead of a search.
        main.requireViewById<View>(R.id.challengeStartButton).performClick()
        // The refill offer comes as a StyledDialogFragment, not as ChallengeActivity.
        host.runUntil(15_000) { fragments().any { it is StyledDialogFragment } }
        assertTrue(fragments().any { it is StyledDialogFragment })
        assertEquals(View.VISIBLE, entry.refillButton.visibility)
    }

    @Test
    fun refillSpendsGemsAndIsRefusedWithoutThem() {
        // Out of lives with no gems, so the first refill attempt is refused.
        start(wins = 3, losses = 3)
        // Taps Challenge, waits for the refill dialog and presses its second button to ask for the
        // refill.
        fun refill() {
            main.requireViewById<View>(R.id.challengeStartButton).performClick()
            host.runUntil(15_000) { fragments().any { it is StyledDialogFragment } }
            fragments().filterIsInstance<StyledDialogFragment>().single().requireView()
                .findViewById<View>(R.id.dialogTwoButton2)!!.performClick()
        }
        refill()
        host.runUntil(15_000) { ShadowToast.getTextOfLatestToast() != null }
        // The toast is the only answer to the refused refill.
        assertEquals(main.getString(R.string.gems_not_enough), ShadowToast.getTextOfLatestToast())
        // No entries were granted.
        assertEquals(0, gc.getRemainingEntries())

        // 2700 gems; afterwards 200 remain, so the refill costs 2500.
        host.game.accounts.single().gems = 2700
        // A short idle lets the app see the new balance before the second attempt.
        host.runUntil(700) { false }
        refill()
        // Three entries means losses were reset to 0.
        host.runUntil(15_000) { gc.getRemainingEntries() == 3 }
        assertEquals(3, lives())
        assertEquals(200, host.game.accounts.single().gems)
        assertEquals(0L, challengeNode()["losses"])
    }

    @Test
    fun newDayRefillsForFree() {
        // The last refill was a full day ago and every life is spent.
        start(wins = 3, losses = 3, lastRefill = System.currentTimeMillis() - day)
        // Three hearts before any tap: the free refill is already applied once the node loads.
        assertEquals(3, lives())
        // No paid refill is offered.
        assertEquals(View.GONE, entry.refillButton.visibility)
        enterChallenge()
        assertEquals(0L, challengeNode()["losses"])
        // The refill time was reset to now: it is newer than half a day ago, both on the node and
        // in the helper.
        assertTrue(challengeNode()["last_refill"] as Long > System.currentTimeMillis() - day / 2)
        assertTrue(gc.playerState.lastRefill > System.currentTimeMillis() - day / 2)
        // The free refill spent no gems.
        assertEquals(0, host.game.accounts.single().gems)
    }

    @Test
    fun fifteenWinsResetTheChallenge() {
        // All 15 wins.
        start(wins = 15, losses = 0)
        // At 15 wins the start button shows the finished text instead of the title.
        assertEquals(main.getString(R.string.challenge_finish), entry.startText.text)
        main.requireViewById<View>(R.id.challengeStartButton).performClick()
        // Tapping resets the challenge; the test waits for the normal title to return.
        host.runUntil(15_000) { entry.startText.text == main.getString(R.string.title_challenge) }
        assertEquals(main.getString(R.string.title_challenge), entry.startText.text)
        // The reset leaves wins at 0 and losses at 3.
        assertEquals(listOf(0L, 3L), listOf(challengeNode()["wins"], challengeNode()["losses"]))
    }
}
