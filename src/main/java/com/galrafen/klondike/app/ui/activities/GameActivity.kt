/*
 * Runs one deal at a time and keeps it resumable. The deal is written to the prefs when it is
 * dealt, after a deck pass and on pause, and the played time lives in LocalDatabase.elapsedTime,
 * from which startTimer rebuilds the chronometer base. ready and finished gate the timer work in
 * onResume and onPause, so nothing is timed or saved before the first deal is ready or after a
 * win. A win runs onGameFinished once, which stores the record through one shared database insert
 * and opens the result dialog, whose closing may start the next deal through tryReset.
 */
package com.galrafen.klondike.app.ui.activities

import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.widget.Chronometer
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import app.ads.AdHelper
import app.bootstrap.MultiCallback
import app.bootstrap.TypedCallback
import app.callbacks.BaseActivityWithPopups
import app.callbacks.GameActionClickListener
import app.callbacks.GameMenuClickListener
import app.callbacks.GameTimerTickListener
import app.callbacks.LocalDatabaseViewModel
import app.callbacks.addGameCoroutine
import app.callbacks.dailyBadgeCoroutine
import app.callbacks.gameDbIdCoroutine
import app.callbacks.AddGameRecordContinuation
import app.daily.DbGameInfo
import app.dialog.GameFinishedDialog
import app.dialog.SettingsStore
import app.fennetia.sdk.control.SolitaireGameInfo
import cards.Klondike
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.components.EntryIndicatorView
import com.galrafen.klondike.app.ui.components.TicketIndicatorView
import com.galrafen.klondike.ui.BaseKind
import com.galrafen.klondike.ui.KlondikeWidget
import com.google.firebase.analytics.FirebaseAnalytics
import databinding.ActivityGameBinding
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * The game screen: one Klondike deal on a [KlondikeWidget] with a timer, undo (a few free undos,
 * then one per rewarded ad), hint, auto-complete, a new deal (costs a ticket) and the field
 * settings. The deal and its time are kept in the LocalDatabase prefs ("gameState", "timerState",
 * elapsedTime) while the screen is left, so EntryFragment resumes it; a finished deal is recorded
 * in the local database and on the game server, and the local rank lists are updated.
 */
class GameActivity : BaseActivityWithPopups(), SettingsStore {

    /** Stored by ordinal in the "timerState" pref; FINISH means there is no deal to resume. */
    enum class TimerState { RUNNING, FINISH }

    companion object {
        const val CLASS_INIT = 0
        const val INITIAL_STATE = 0

        /** Undos a deal gets before each further undo costs a rewarded ad. */
        const val FREE_UNDOS = 3

        /** Local rank lists keep this many best results. */
        private const val RANK_SIZE = 5

        /** Sends the record to the game server off the main thread; the row id may still be pending. */
        fun saveRecord(activity: GameActivity, record: DbGameInfo, dbId: Deferred<Long>) {
            activity.scope.launch(Dispatchers.IO) { addGameCoroutine(activity, record, dbId) }
        }
    }

    val scope: CoroutineScope = MainScope() + CoroutineName("GameActivity")
    override val coroutineScope: CoroutineScope get() = scope

    lateinit var binding: ActivityGameBinding
    override lateinit var gameArea: KlondikeWidget
    lateinit var textTimer: Chronometer
    lateinit var ticketIndicator: TicketIndicatorView
    lateinit var entryIndicator: EntryIndicatorView
    lateinit var dimCover: View

    /**
     * Free undos left in the current deal; tryReset sets it back to FREE_UNDOS, and
     * updateUndoCounter shows it.
     */
    @JvmField
    var freeUndoCount = FREE_UNDOS

    /** Set once auto-complete has been started; recorded with the finished game. */
    @JvmField
    var autoCompleting = false

    /** Outcome of the last undo paid by a rewarded ad: 1 undone, 2 nothing to undo. */
    var undoResult = 0

    /**
     * Registered while the activity is created, as result launchers must be; each result is
     * forwarded to MultiCallback.ZERO.
     */
    val subscriptionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { MultiCallback.ZERO.onActivityResult(it) }


    /**
     * ready means the first deal has been laid out, and finished means the current deal has been
     * won. Together they keep onResume and onPause from timing or saving a deal that is not in
     * play.
     */
    private var ready = false
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        gameArea = binding.gameArea
        textTimer = binding.textTimer
        ticketIndicator = binding.ticketIndicator
        entryIndicator = binding.entryIndicator
        dimCover = binding.dimCover
        entryIndicator.gems = gcHelper.totalEntries()

        binding.buttonMenu.setOnClickListener(GameActionClickListener(this, 0))
        binding.buttonUndo.setOnClickListener(GameActionClickListener(this, 1))
        binding.buttonAutoComplete.setOnClickListener(GameActionClickListener(this, 2))
        binding.buttonHint.setOnClickListener(GameMenuClickListener(this, 0))
        binding.buttonReset.setOnClickListener(GameMenuClickListener(this, 1))
        binding.buttonFieldSettings.setOnClickListener(GameMenuClickListener(this, 2))
        textTimer.onChronometerTickListener = GameTimerTickListener(this)
        ViewModelProvider(this).get(LocalDatabaseViewModel::class.java).gamesLiveData.observe(this, TypedCallback(this))

        gameArea.soundOn = isSoundOn
        gameArea.mirrorLayout = isMirrorMode
        gameArea.setBaseDrawable(BaseKind.BACK, SettingsStore.CARD_BACKS[cardIndex])
        gameArea.setFieldBackground(SettingsStore.BACKGROUNDS[backgroundIndex])

        // A saved deal whose timer did not finish is resumed with its time; otherwise the widget
        // keeps the new deal it made when inflated.
        val saved = LocalDatabase.sharedPref.getString("gameState", null)
        // A missing timerState reads as 0, which is RUNNING, so a saved deal counts as resumable.
        // The ordinal is what is stored, so reordering TimerState would change how stored prefs
        // read.
        val resume = saved != null &&
                TimerState.values()[LocalDatabase.sharedPref.getInt("timerState", 0)] != TimerState.FINISH
        if (resume) {
            // Decoded with the same Base64 flags that saveGameState encodes with.
            gameArea.loadGame(Klondike(Base64.decode(saved, Base64.DEFAULT)))
        } else {
            // A fresh deal starts its time from zero.
            LocalDatabase.elapsedTime = 0L
        }
        gcHelper.gcRequestNewGame(resume)
        updateUndoCounter(false)

        gameArea.setOnReadyListener { widget ->
            widget.resetStateAfterDeal()
            widget.isEnabled = true
            // From here on, onPause and onResume time and save the deal.
            ready = true
            // startTimer continues from LocalDatabase.elapsedTime, so a resumed deal keeps its
            // time.
            startTimer()
            refreshButtons(false)
            // Saving at once makes even an untouched new deal resumable.
            saveGameState()
        }
        gameArea.setAfterMoveListener { widget, move, _ ->
            // Drawing from an empty stock turns the waste over: one pass through the deck.
            if (move.kind == Klondike.Move.MoveType.DEAL_DECK && move.revealed == false) {
                GameActionHandler(this, widget.game.getRecycleCount())(AdHelper.AdStatus(false))
            }
            refreshButtons(false)
        }
        gameArea.setAfterUndoListener { _, _ -> refreshButtons(false) }
        gameArea.setGameOverListener { onGameFinished() }
    }

    override fun onResume() {
        super.onResume()
        // The base is rebuilt from the stored time, because elapsedRealtime kept advancing while
        // the screen was away.
        if (ready && !finished) startTimer()
    }

    override fun onPause() {
        super.onPause()
        if (ready && !finished) {
            // The timer is stopped first, then the time and the deal are stored, so a later
            // onCreate or onResume picks up exactly here.
            textTimer.stop()
            LocalDatabase.elapsedTime = SystemClock.elapsedRealtime() - textTimer.base
            saveGameState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /** Any control closes the menu first; the menu button itself does not come here. */
    fun onControlClicked() {
        openMenu(false)
    }

    /** Shows (true) or hides (false) the menu with hint, new deal and field settings. */
    fun openMenu(open: Boolean) {
        // Acts as a toggle: openMenu(true) on a visible panel hides it, and false always hides it.
        binding.menuPanel.visibility = if (open && binding.menuPanel.visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    /** Keeps the stored play time current, so a deal resumed later goes on from it. */
    fun onTimerTick() {
        LocalDatabase.elapsedTime = SystemClock.elapsedRealtime() - textTimer.base
    }

    /** Shows the free undos left; with animate the counter pulses once. */
    fun updateUndoCounter(animate: Boolean) {
        binding.textUndoCount.text = freeUndoCount.toString()
        if (animate) {
            // The counter grows to 1.3× over 150 ms, then shrinks back over another 150 ms.
            binding.textUndoCount.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150L)
                .withEndAction { binding.textUndoCount.animate().scaleX(1f).scaleY(1f).setDuration(150L) }
        }
    }

    /** Undo needs a move to take back; auto-complete shows once the widget says it can finish the deal. */
    fun refreshButtons(animate: Boolean) {
        // Undo is enabled only when the deal has at least one move.
        binding.buttonUndo.isEnabled = gameArea.game.getMoveCount() > 0
        val autoVisibility = if (gameArea.canAutoComplete && !autoCompleting) View.VISIBLE else View.GONE
        // The fade-in plays only when animate is set and the button is just turning visible;
        // otherwise the visibility changes without animation.
        if (animate && autoVisibility == View.VISIBLE && binding.buttonAutoComplete.visibility != View.VISIBLE) {
            binding.buttonAutoComplete.alpha = 0f
            binding.buttonAutoComplete.animate().alpha(1f).setDuration(300L)
        }
        binding.buttonAutoComplete.visibility = autoVisibility
    }

    /** Shows or hides the loading indicator; the board takes no input while loading. */
    fun setLoading(loading: Boolean = false) {
        binding.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        // Called with no argument, it hides the indicator and enables the board.
        gameArea.isEnabled = !loading
    }

    fun setBoardEnabled(enabled: Boolean) {
        gameArea.isEnabled = enabled
    }

    fun setDimCover(visible: Boolean) {
        dimCover.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Starts a new deal unless the board is busy. The new deal is made off the main thread (the
     * solvability check takes a while) and then loaded; with resetTimer the time starts from zero.
     * Returns whether the reset started.
     */
    fun tryReset(resetTimer: Boolean): Boolean {
        // A busy board refuses the reset, but only once the first deal is ready; before that, the
        // reset always goes ahead.
        if (gameArea.isInputBlocked && ready) return false
        autoCompleting = false
        finished = false
        // Each new deal gets its full free undos back.
        freeUndoCount = FREE_UNDOS
        updateUndoCounter(false)
        textTimer.stop()
        if (resetTimer) {
            // Without resetTimer the stored time is kept, so startTimer carries the clock on into
            // the new deal.
            LocalDatabase.elapsedTime = 0L
        }
        LocalDatabase.sharedPref.edit { putInt("timerState", TimerState.RUNNING.ordinal) }
        setLoading(true)
        scope.launch {
            // The deal is built on the Default dispatcher and loaded back on the main thread,
            // where this scope runs.
            val deal = withContext(Dispatchers.Default) { Klondike() }
            gameArea.loadGame(deal)
            setLoading(false)
            setDimCover(false)
            startTimer()
            refreshButtons(false)
            saveGameState()
        }
        return true
    }

    /** Called after each pass through the deck; the turned-over deal is saved at once. */
    fun passDeck() {
        saveGameState()
    }

    /** Remembers the game just recorded and checks whether the rank badge should show. */
    fun setPendingRecord(record: DbGameInfo, dbId: Deferred<Long>) {
        scope.launch(Dispatchers.IO) { dailyBadgeCoroutine(dbId, record) }
    }

    /**
     * Sends a game record to the game server (it needs the server's game id) and marks the local
     * row submitted once the server took it.
     */
    suspend fun addGameRecordForServer(record: DbGameInfo, dbId: Deferred<Long>) {
        // A record without a server game id is not sent.
        val gameId = record.serverId ?: return
        val result = gcHelper.addGameRecord(
            SolitaireGameInfo(gameId, record.moves, record.elapsedTime, record.finished),
            mainApp.getCurrentState()
        )
        // A null result or any status other than SUCCESS leaves the local row unsubmitted.
        if (result?.status == "SUCCESS") {
            AddGameRecordContinuation(dbId)()
        }
    }

    private fun startTimer() {
        // The chronometer counts from its base, so setting the base elapsedTime back shows that
        // time: 90000 ms stored shows 01:30.
        textTimer.base = SystemClock.elapsedRealtime() - LocalDatabase.elapsedTime
        textTimer.start()
    }

    private fun saveGameState() {
        LocalDatabase.sharedPref.edit {
            putString("gameState", Base64.encodeToString(gameArea.game.serialize(), Base64.DEFAULT))
            // A won deal is stored as FINISH, so onCreate deals anew instead of resuming it.
            putInt("timerState", (if (finished) TimerState.FINISH else TimerState.RUNNING).ordinal)
        }
    }

    /**
     * Records the won deal (local database, server, local ranks) and shows the result dialog; once
     * it closes, a new deal starts (when a play is left) and the after-game ad runs.
     */
    private fun onGameFinished() {
        // Guarded so the win is recorded once per deal; tryReset clears finished for the next one.
        if (finished) return
        finished = true
        textTimer.stop()
        val elapsed = SystemClock.elapsedRealtime() - textTimer.base
        LocalDatabase.elapsedTime = elapsed
        // FINISH is written first, so a restart from this point on does not resume the won deal.
        LocalDatabase.sharedPref.edit { putInt("timerState", TimerState.FINISH.ordinal) }
        val game = gameArea.game
        // A deal played without hints stores movesByHint as null rather than 0.
        val record = DbGameInfo(
            moves = game.getMoveCount(),
            elapsedTime = elapsed,
            undoCount = game.getScore(),
            autoComplete = autoCompleting,
            finished = true,
            submitted = false,
            movesByHint = game.movesByHint.takeUnless { it == 0 },
            serverId = gcHelper.normalGameId
        )
        val movesRank = LocalDatabase.movesRank
        val timeRank = LocalDatabase.timeRank
        // Fewer moves and less time rank higher, so the lists are kept ascending and first() is
        // the best. A tie with the best is not a new record.
        val newMovesRecord = movesRank.isEmpty() || record.moves < movesRank.first()
        val newTimeRecord = timeRank.isEmpty() || elapsed < timeRank.first()
        // For example, movesRank [80, 95, 100, 110, 120] with 90 moves becomes [80, 90, 95, 100,
        // 110]: 120 drops out, and no record is flagged.
        LocalDatabase.movesRank = (movesRank + record.moves).sorted().take(RANK_SIZE)
        LocalDatabase.timeRank = (timeRank + elapsed).sorted().take(RANK_SIZE)

        // One Deferred row id is shared, so the badge check and the server submission both wait on
        // the same single insert.
        val dbId = scope.async(Dispatchers.IO) { gameDbIdCoroutine(record) }
        setPendingRecord(record, dbId)
        saveRecord(this, record, dbId)

        setDimCover(true)
        val dialog = GameFinishedDialog()
        dialog.moves = record.moves
        dialog.elapsedTime = elapsed
        dialog.newMovesRecord = newMovesRecord
        dialog.newTimeRecord = newTimeRecord
        dialog.disposable = {
            // Without a free play no new deal starts; the after-game flow then recommends other
            // games and leaves the board disabled.
            if (gcHelper.hasFreePlay() && tryReset(true)) gcHelper.gcRequestNewGame(false)
            ShowAfterGameAd(this)()
        }
        // commitAllowingStateLoss still adds the dialog when the state has already been saved,
        // where commit would throw.
        supportFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
    }

    override val analytics: FirebaseAnalytics
        get() = firebaseAnalytics
}
