/*
 * Runs the challenge search on an entry fragment. It switches the screen to the finding state,
 * hides navigation and turns off back press, then asks startGameTask for opponent data within an
 * 8-second limit. If no data comes back, it restores the start screen, sets the remote
 * game_started flag to false and shows a one-button dialog. Otherwise it waits a delay that
 * depends on rank, shows the found state, launches ChallengeActivity and resets the screen three
 * seconds later. The challengeRequested flag is cleared on both paths.
 */
package app.challenge

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.ChallengeActivity
import com.galrafen.klondike.app.ui.components.StyledDialogFragment
import com.galrafen.klondike.app.ui.entry.EntryFragment
import app.daily.FirebaseDatabase
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import stats.ChallengeStats
import kotlin.random.Random

internal suspend fun EntryFragment.startChallengeSearch(
    fragment: EntryFragment,
    playerState: ChallengeStats,
) {
    val resId = when {
        // From rank 5 up, each search has an even chance of showing the third wait text; lower
        // ranks always get the second.
        playerState.rank >= 5 && Random.nextBoolean() ->
            R.string.challenge_wait_text_3
        else -> R.string.challenge_wait_text_2
    }
    // getString needs an attached fragment, so a detached one gets an empty string instead.
    fragment.challengeFindingOpponentText2.text = if (fragment.isAdded) fragment.getString(resId) else ""
    fragment.challengeFindingLayout.visibility = View.VISIBLE
    fragment.challengeStartLayout.visibility = View.GONE
    fragment.challengeFindingGroup.visibility = View.VISIBLE
    fragment.challengeFoundGroup.visibility = View.GONE
    val mainActivity = fragment.mainActivity
    // Navigation stays hidden until showNavView runs on the failure branch or at the final reset.
    mainActivity.navView.visibility = View.GONE
    mainActivity.backPressEnabled = false
    mainActivity.firebaseAnalytics.logEvent("challenge_start_click", Bundle().apply { })
    // Start finding opponent
    val params = withTimeoutOrNull(8000) {
        startGameTask(fragment.gcHelper.challengeState(), fragment)
    }

    // Null means either the 8 s limit ran out or startGameTask refused the start because one of
    // its checks failed.
    if (params == null) {
        fragment.challengeFindingLayout.visibility = View.GONE
        fragment.challengeStartLayout.visibility = View.VISIBLE
        mainActivity.showNavView()
        val ref = FirebaseDatabase.rootRef?.child("challenge")
        // rootRef may be null, in which case the remote flag is left untouched.
        ref?.child("game_started")?.setValue(false)
        val styledDialogFragment =
            StyledDialogFragment.newInstance(
                StyledDialogFragment.DialogType.ONE_BUTTON,
                if  (fragment.isAdded) fragment.getString(R.string.connection_lost_title) else "",
                if  (fragment.isAdded) fragment.getString(R.string.disconnected_text) else "",
                if  (fragment.isAdded) fragment.getString(R.string.dialog_ok) else "",
                "",
                true,
            )
        val fragmentTransaction = mainActivity.supportFragmentManager.beginTransaction()
        // Container id 0 adds the dialog without placing it inside a view.
        fragmentTransaction.add(0, styledDialogFragment, null)
        fragmentTransaction.commit()
        fragment.challengeRequested.set(false)
        // Cancelling the scope's context cancels its Job and every coroutine running in that
        // scope.
        fragment.scope.coroutineContext.cancel()
        return
    }
    fragment.selfName = params.second
    fragment.opponentName = params.third
    val helper = fragment.gcHelper
    // rank is read again from the helper here, not taken from playerState.
    val rank = helper.challengeState().rank
    // Simulated search time grows with the player's rank
    val delayTime = Random.nextLong(rank * 70 + 800L, rank * 120 + 1600L)
    delay(delayTime)
    fragment.challengeFindingGroup.visibility = View.INVISIBLE
    fragment.challengeFoundGroup.visibility = View.VISIBLE
    delay(500)
    // transition to next activity
    val challengeIntent = Intent(fragment.context, ChallengeActivity::class.java)
    // In the triple, first holds the opponent params, second the player's own name and third the
    // opponent's name.
    challengeIntent.putExtra("params", params.first)
    challengeIntent.putExtra("selfName", params.second)
    challengeIntent.putExtra("opponentName", params.third)
    challengeIntent.putExtra("entryCount", helper.totalEntries())
    fragment.challengeLauncher.launch(challengeIntent, null)
    mainActivity.firebaseAnalytics.logEvent("challenge_start", Bundle().apply { })
    // challengeStart is called only after the activity launch, so a failed search never reaches
    // it.
    helper.challengeStart()
    // The search screen is restored three seconds after the launch, and challengeRequested is
    // cleared last.
    delay(3000)
    // reset
    fragment.challengeFindingLayout.visibility = View.GONE
    fragment.challengeStartLayout.visibility = View.VISIBLE
    mainActivity.showNavView()
    fragment.challengeRequested.set(false)
}
