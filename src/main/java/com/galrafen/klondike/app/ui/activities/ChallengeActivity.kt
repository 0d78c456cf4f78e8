/*
 * Sets up one race per launch: onCreate draws the opponent once, from the parameters and the
 * player's win count, and then waits for the deal to be laid out. applyChallengeState starts the
 * chronometer and an opponent coroutine together. pauseGame and resumeGame stop and restart both
 * from one saved elapsed time. finishChallenge, guarded by done, is the one exit that stops both
 * and returns the results, and busyFlow switches the buttons, and after the start the board, on
 * and off.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.TextView
import androidx.core.content.edit
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivityWithPopups
import app.callbacks.ChallengeClickHandler
import app.dialog.SettingsStore
import app.ui.listeners.DispatchClickListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.challenge.RandomOpponentParams
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.entry.ChallengeFinishedFragment.ChallengeResult
import com.galrafen.klondike.ui.BaseKind
import com.galrafen.klondike.ui.KlondikeWidget
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.apache.commons.math3.distribution.BetaDistribution
import org.apache.commons.math3.distribution.GammaDistribution

/**
 * The daily challenge: the player races a simulated opponent on one deal. The opponent comes from
 * the [RandomOpponentParams] the search passed in ("params"), evaluated at the player's challenge
 * wins: loc + Gamma(alpha, theta) gives the moves it needs, played at one move per
 * [OPPONENT_MOVE_MILLIS], and a Beta(alpha, beta) draw is its chance to give up. Whoever finishes
 * first wins; giving up loses. The outcome goes back to EntryFragment as the extras
 * "disconnected", "selfWin", "selfResult" and "opponentResult".
 */
class ChallengeActivity : BaseActivityWithPopups(), SettingsStore {

    companion object {
        const val CLASS_INIT = 0

        /** The simulated opponent's pace. */
        private const val OPPONENT_MOVE_MILLIS = 4000L
    }

    /**
     * Main-thread scope cancelled in onDestroy, so a pending opponent delay and the busyFlow
     * collector end with the screen.
     */
    val scope: CoroutineScope = MainScope() + CoroutineName("ChallengeActivity")
    override val coroutineScope: CoroutineScope get() = scope

    /** True while the screen takes no input (before the start and while a result is applied). */
    val busyFlow = MutableStateFlow(true)

    override lateinit var gameArea: KlondikeWidget
    private lateinit var textTimer: Chronometer
    private lateinit var opponentStatus: TextView
    private lateinit var buttons: List<View>


    private var opponentMoves = 0
    private var opponentMillis = 0L
    private var opponentGivesUp = false
    /**
     * Replaced by each start or resume and cancelled on pause and finish, so only one opponent
     * wait is pending at a time.
     */
    private var opponentJob: Job? = null
    /**
     * started only ever turns true; once done is set, pause, resume and any further finish return
     * at once.
     */
    private var started = false
    private var paused = false
    private var done = false
    /**
     * Played time saved by pauseGame; resumeGame rebuilds both the timer base and the opponent's
     * remaining wait from it.
     */
    private var elapsedAtPause = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge)
        gameArea = requireViewById(R.id.gameArea)
        textTimer = requireViewById(R.id.textTimer)
        opponentStatus = requireViewById(R.id.textOpponentStatus)
        requireViewById<TextView>(R.id.textSelfName).text = intent.getStringExtra("selfName")
        requireViewById<TextView>(R.id.textOpponentName).text = intent.getStringExtra("opponentName")
        val undo = requireViewById<Button>(R.id.buttonUndo)
        val autoComplete = requireViewById<Button>(R.id.buttonAutoComplete)
        val surrender = requireViewById<Button>(R.id.buttonSurrender)
        val fieldSettings = requireViewById<Button>(R.id.buttonFieldSettings)
        undo.setOnClickListener(ActionClickListener(this, Ref.BooleanRef()))
        autoComplete.setOnClickListener(ChallengeClickHandler(this, 0))
        surrender.setOnClickListener(ChallengeClickHandler(this, 1))
        fieldSettings.setOnClickListener(DispatchClickListener(this))
        buttons = listOf(undo, autoComplete, surrender, fieldSettings)

        gameArea.soundOn = isSoundOn
        gameArea.mirrorLayout = isMirrorMode
        gameArea.setBaseDrawable(BaseKind.BACK, SettingsStore.CARD_BACKS[cardIndex])
        gameArea.setFieldBackground(SettingsStore.BACKGROUNDS[backgroundIndex])

        val params: RandomOpponentParams = intent.getParcelableExtra("params") ?: RandomOpponentParams.DEFAULT
        val wins = gcHelper.challengeState().wins
        val random = RandomOpponentParams.random
        // The shift grows linearly with wins: with location 2, scale 30 and 3 wins, loc is 2 × 3 +
        // 30 = 36 moves.
        val loc = params.gammaLoc.location * wins + params.gammaLoc.scale
        val gamma = GammaDistribution(random, params.gammaAlpha.evaluate(wins), params.gammaTheta.evaluate(wins))
        // Continuing that example, a Gamma sample of 10.4 gives 46.4, rounded to 46 moves, so the
        // opponent needs 46 × 4000 = 184000 ms, about three minutes.
        opponentMoves = (loc + gamma.sample()).roundToInt()
        opponentMillis = opponentMoves * OPPONENT_MOVE_MILLIS
        // Two draws are made: the Beta sample is a probability, and a uniform draw below it
        // decides. With a Beta sample of 0.2 the opponent gives up whenever nextDouble() is under
        // 0.2.
        val giveUpChance = BetaDistribution(random, params.betaAlpha.evaluate(wins), params.betaBeta.evaluate(wins)).sample()
        opponentGivesUp = random.nextDouble() < giveUpChance
        opponentStatus.text = getString(R.string.challenge_opponent_playing)

        // busyFlow starts true, so the buttons stay disabled until the start; until started is
        // set, this collector leaves the board's enabled state alone.
        scope.launch {
            busyFlow.collect { busy ->
                buttons.forEach { it.isEnabled = !busy }
                if (started) gameArea.isEnabled = !busy
            }
        }
        gameArea.setOnReadyListener { widget ->
            widget.resetStateAfterDeal()
            scope.launch { challengeOnCreateCoroutine() }
        }
        // Clearing the board is the only path to a player win.
        gameArea.setGameOverListener { finishChallenge(selfWin = true, surrendered = false) }
    }

    override fun onPause() {
        super.onPause()
        pauseGame()
    }

    override fun onResume() {
        super.onResume()
        resumeGame()
    }

    /** The field settings dialog takes the window focus; the game goes on once it is closed. */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) resumeGame()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * With started, the race begins (board, timer and opponent); with surrendered, the player has
     * given up and the challenge ends as lost.
     */
    fun applyChallengeState(started: Boolean, surrendered: Boolean) {
        // A second start request is ignored, so the timer base and the opponent are set only once;
        // surrender is checked separately, so both can arrive in one call.
        if (started && !this.started) {
            this.started = true
            textTimer.base = SystemClock.elapsedRealtime()
            textTimer.start()
            runOpponent(0L)
            busyFlow.value = false
        }
        if (surrendered) {
            finishChallenge(selfWin = false, surrendered = true)
        }
    }

    /** Nothing is open on this screen that a control click should close. */
    fun onControlClicked() {}

    /** The secondary button gives up the challenge. */
    fun onSecondaryButton() {
        scope.launch { challengeSurrenderCoroutine() }
    }

    /** Stops the timer and the opponent, e.g. while the field settings are open. */
    fun pauseGame() {
        // Pausing before the start, twice in a row or after the result does nothing; resumeGame in
        // turn acts only after a real pause.
        if (!started || paused || done) return
        paused = true
        elapsedAtPause = SystemClock.elapsedRealtime() - textTimer.base
        textTimer.stop()
        opponentJob?.cancel()
    }

    private fun resumeGame() {
        if (!paused || done) return
        paused = false
        // Shifting the base back by the played time makes the chronometer continue where it
        // stopped: paused at 60000 ms, it shows 1:00 again.
        textTimer.base = SystemClock.elapsedRealtime() - elapsedAtPause
        textTimer.start()
        // The opponent restarts from the same point: with opponentMillis 184000 and 60000 already
        // played, it waits 124000 ms more.
        runOpponent(elapsedAtPause)
    }

    /** The opponent gives up half way, or finishes after its time; elapsed is the time already played. */
    private fun runOpponent(elapsed: Long) {
        opponentJob = scope.launch {
            if (opponentGivesUp) {
                // When the give-up point has already passed, the wait is negative and returns at
                // once. Giving up only changes the status text and does not end the challenge, so
                // the player can still clear the board and win.
                delay(opponentMillis / 2 - elapsed)
                opponentStatus.text = getString(R.string.challenge_opponent_gave_up)
            } else {
                // Reaching the end of its time means the opponent finished first, and the player
                // loses.
                delay(opponentMillis - elapsed)
                opponentStatus.text = getString(R.string.challenge_opponent_finished, UiHelper.formatMinutesSecondsCentis(opponentMillis))
                finishChallenge(selfWin = false, surrendered = false)
            }
        }
    }

    private fun finishChallenge(selfWin: Boolean, surrendered: Boolean) {
        // The game-over listener, the opponent job and a surrender can each reach this point; only
        // the first one counts.
        if (done) return
        done = true
        busyFlow.value = true
        textTimer.stop()
        opponentJob?.cancel()
        val elapsed = SystemClock.elapsedRealtime() - textTimer.base
        // The opponent counts as finished only when its own timer ended the race, never when it
        // gave up, the player won or the player surrendered.
        val opponentFinished = !opponentGivesUp && !selfWin && !surrendered
        val selfResult = ChallengeResult(gameArea.game.getMoveCount(), if (selfWin) elapsed else null, surrendered)
        // Moves and time are reported only for a finished opponent. The flag is set when it gave
        // up and its half-way point had been reached by the finish.
        val opponentResult = ChallengeResult(
            if (opponentFinished) opponentMoves else 0,
            if (opponentFinished) opponentMillis else null,
            opponentGivesUp && opponentMillis / 2 <= elapsed
        )
        setResult(RESULT_OK, Intent()
            .putExtra("disconnected", false)
            .putExtra("selfWin", selfWin)
            .putExtra("selfResult", selfResult)
            .putExtra("opponentResult", opponentResult))
        finish()
    }

    override val analytics: FirebaseAnalytics
        get() = firebaseAnalytics
}
