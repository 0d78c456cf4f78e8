/*
 * Runs the home screen that leads into a single game or into a challenge run of up to 15 wins, and
 * shows HP, tickets, a wins track and a subscription prompt. onCreateView binds every view, wires
 * the click handlers and starts coroutines on a fragment scope that onDestroy cancels. Player
 * state is read from and written back to gcHelper.playerState. updateChallengeUi and
 * updateRefillView redraw from that state. onResume registers refreshProgress and a billing
 * listener, and onPause removes them. Activity results go to ResultHandler and EntryCallbacks
 * instances built with this fragment.
 */
package com.galrafen.klondike.app.ui.entry

import achievement.Achievement
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import app.bootstrap.MultiCallback
import com.android.billingclient.api.Purchase
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.github.ybq.android.spinkit.SpinKitView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.GameActivity
import com.galrafen.klondike.app.ui.activities.GuideActivity
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity
import com.galrafen.klondike.app.ui.components.ChallengeProgressView
import com.galrafen.klondike.app.ui.components.HpIndicatorView
import com.galrafen.klondike.app.ui.components.StyledDialogFragment
import com.galrafen.klondike.app.ui.components.TicketIndicatorView
import app.challenge.ChronometerTickListener
import app.challenge.EntryCallbacks
import app.challenge.EntryViewModel
import entry.ProgressRunnable
import app.challenge.RefillHpCoroutine
import app.challenge.ResultHandler
import app.challenge.StartChallengeSearchTask
import app.challenge.StartChallengeTask
import app.gc.ChallengeFinishContinuation
import app.gc.GcHelper
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.ui.listeners.ClickActionListener
import app.ui.listeners.DispatchClickListener
import app.ui.listeners.ThrottledClickListener
import achievement.popup.ChallengeProgressAnimatorListener
import toast.ToastUtils
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class EntryFragment : Fragment() {
    /**
     * Holds the last ticket message so that a new one cancels it rather than stacking behind it.
     */
    var toast: Toast? = null

    lateinit var mainActivity: MainActivity
    lateinit var mainApp: MainApplication
    lateinit var gcHelper: GcHelper

    lateinit var refillButton: ImageButton
    lateinit var refillTime: Chronometer
    lateinit var ticketIndicator: TicketIndicatorView
    lateinit var hpIndicator: HpIndicatorView
    lateinit var challengeStartLayout: ConstraintLayout
    lateinit var winsProgress: ChallengeProgressView
    lateinit var challengeButton: ImageButton
    lateinit var startText: TextView
    lateinit var challengeLossHpHint: TextView

    lateinit var challengeFindingLayout: ConstraintLayout
    lateinit var challengeFindingGroup: Group
    lateinit var challengeFindingOpponentText2: TextView

    lateinit var challengeFoundGroup: Group
    lateinit var enterSubscriptionGroup: Group
    lateinit var enterSubscriptionDialog: ConstraintLayout

    lateinit var enterSubscription: ImageButton

    /**
     * Pulsing scale animation on the subscription prompt, or null while no pulse runs.
     */
    var dialogAnimator: ObjectAnimator? = null
    @JvmField // read as a field by app.challenge.ChronometerTickListener (Java)
    var nextRefillTime = 0L

    @JvmField // read as fields by app.challenge.ResultHandler (Java)
    var selfName = ""
    @JvmField
    var opponentName = ""

    /**
     * Only the search path of the challenge button stores its job here. The launch taken at 15
     * wins is not kept.
     */
    var challengeJob: Job? = null
    /**
     * MainScope runs on the main thread under a supervisor job. It is cancelled only in onDestroy,
     * so its coroutines outlive the view between onDestroyView and onDestroy.
     */
    val scope = MainScope() + CoroutineName("ChallengeFragment")
    val viewModel: EntryViewModel by viewModels()
    /**
     * The first challenge click sets this, and later clicks do nothing while it stays true. In
     * this file it is set back to false only on the path that opens the refill dialog.
     */
    val challengeRequested = AtomicBoolean(false)

    /**
     * All four launchers are registered when the fragment is constructed, because a Fragment must
     * register result callbacks before it is created.
     */
    val gameLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultHandler(this, 0))
    val guideLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EntryCallbacks(this, 0))
    val subscriptionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MultiCallback.ZERO
        )
    val challengeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultHandler(this, 1))

    /**
     * Kept as a single lambda value so that onPause can check by equality whether gcHelper still
     * holds this exact instance. GemsMultiplier defaults to 1 and is clamped to 0..1, so a stored
     * 1.4 is used as 1.0.
     */
    val refreshProgress = {
        winsProgress.setGemTable(
            gcHelper.levelThresholds,
            winsProgress.context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE)
                .getFloat("GemsMultiplier", 1f)
                .coerceIn(0f..1f)
        )
        updateRefillView()
        updateChallengeUi()
    }

    //onSubscription changed
    val onPurchaseChanged: (Boolean, Purchase?) -> Unit = { subscribed, _ ->
        updateSubscriptionPrompt(subscribed)
    }

    /**
     * Some lookups below are never stored or read. They still run so that a layout without that
     * view fails right here.
     */
    @Suppress("UNUSED_VARIABLE")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_entry, container, false)
        // Every view of the layout is required; a missing one fails with its resource name
        fun <T : View> requireChild(id: Int): T = view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val enterGame = requireChild<ImageButton>(R.id.buttonEnterGame)
        val enterSubscription = requireChild<ImageButton>(R.id.buttonEnterSubscription)
        val challengeFindingGroup = requireChild<Group>(R.id.challengeFindingGroup)
        val challengeFindingLayout = requireChild<ConstraintLayout>(R.id.challengeFindingLayout)
        val challengeFindingOpponent = requireChild<SpinKitView>(R.id.challengeFindingOpponent)
        val challengeFindingOpponentText = requireChild<TextView>(R.id.challengeFindingOpponentText)
        val challengeFindingOpponentText2 = requireChild<TextView>(R.id.challengeFindingOpponentText2)
        val challengeFoundGroup = requireChild<Group>(R.id.challengeFoundGroup)
        val challengeLossHpHint = requireChild<TextView>(R.id.challengeLossHpHint)
        val challengeOpponentFound = requireChild<ImageView>(R.id.challengeOpponentFound)
        val challengeOpponentFoundText = requireChild<TextView>(R.id.challengeOpponentFoundText)
        val winsProgress = requireChild<ChallengeProgressView>(R.id.challengeProgressView)
        val challengeButton = requireChild<ImageButton>(R.id.challengeStartButton)
        val challengeStartLayout = requireChild<ConstraintLayout>(R.id.challengeStartLayout)
        val startText = requireChild<TextView>(R.id.challengeStartText)
        // The layout root must be a ConstraintLayout, or this cast throws.
        val entryFragmentConstraintLayout = view as ConstraintLayout
        val enterSubscriptionDialog = requireChild<ConstraintLayout>(R.id.dialogEnterSubscription)
        val enterSubscriptionArrow = requireChild<ImageView>(R.id.dialogEnterSubscription1)
        val enterSubscriptionGroup = requireChild<Group>(R.id.groupEnterSubscription)
        val hpIndicator = requireChild<HpIndicatorView>(R.id.hpIndicator)
        val refillButton = requireChild<ImageButton>(R.id.refillHp)
        val refillTime = requireChild<Chronometer>(R.id.refillHpTime)
        val textEnterGame = requireChild<TextView>(R.id.textEnterGame)
        val textEnterSubscription = requireChild<TextView>(R.id.textEnterSubscription)
        val ticketIndicator = requireChild<TicketIndicatorView>(R.id.ticketIndicator)

        mainActivity = requireActivity() as MainActivity
        mainActivity.firebaseAnalytics.logEvent("enter_entry_fragment", Bundle())

        mainApp = mainActivity.application as MainApplication
        gcHelper = mainApp.getGcHelper()
        this.refillButton = refillButton
        this.refillTime = refillTime
        this.ticketIndicator = ticketIndicator
        this.hpIndicator = hpIndicator
        UiHelper.clipParentsUpTo(hpIndicator, entryFragmentConstraintLayout)
        this.challengeStartLayout = challengeStartLayout
        this.winsProgress = winsProgress
        this.challengeButton = challengeButton
        this.startText = startText
        this.challengeLossHpHint = challengeLossHpHint
        this.challengeFindingLayout = challengeFindingLayout
        this.challengeFindingGroup = challengeFindingGroup
        this.challengeFindingOpponentText2 = challengeFindingOpponentText2
        this.challengeFoundGroup = challengeFoundGroup
        this.enterSubscription = enterSubscription
        this.enterSubscriptionGroup = enterSubscriptionGroup
        this.enterSubscriptionDialog = enterSubscriptionDialog

        // Player updates are observed with the view lifecycle, so they stop arriving once the view
        // is destroyed.
        viewModel.players.observe(viewLifecycleOwner, EntryCallbacks(this, 1))

        // Posting runs the refresh after the pending layout pass, when the progress view and its
        // items have sizes.
        winsProgress.post { refreshProgress() }
        challengeButton.setOnClickListener(object : ThrottledClickListener() {
            override fun performThrottledAction(v: View) {
                if (!challengeRequested.getAndSet(true)) {
                    val gameState = gcHelper.playerState
                    // 15 is the wins cap that finishChallenge enforces. At the cap the button
                    // starts a different task on the IO dispatcher.
                    if (gameState.wins >= 15) {
                        scope.launch(Dispatchers.IO, block = StartChallengeTask(this@EntryFragment))
                    } else {
                        // Three losses block a new search until gcHelper reports a new day. The
                        // flag is cleared because this path ends the request without starting
                        // anything.
                        if (gameState.losses >= 3 && !gcHelper.isNewDay) {
                            showRefillDialog()
                            challengeRequested.set(false)
                            return
                        }
                        challengeJob = scope.launch(
                            Dispatchers.Main,
                            block = StartChallengeSearchTask(this@EntryFragment, gameState)
                        )
                    }
                }
            }
        })

        // In action point mode 1 the HP indicator, the challenge button and its label are all
        // hidden.
        if (LocalDatabase.actionPointMode == 1) {
            hpIndicator.visibility = View.GONE
            challengeButton.visibility = View.GONE
            startText.visibility = View.GONE
        }

        // Runs on the main dispatcher of scope and is cancelled with it in onDestroy.
        scope.launch {
            gcHelper.initChallenge()
        }

        // Sets the gem table right away, with the same clamped multiplier as refreshProgress, so
        // the view is filled before the posted refresh runs.
        winsProgress.setGemTable(
            gcHelper.levelThresholds,
            entryFragmentConstraintLayout.context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).getFloat(
                "GemsMultiplier", 1f).coerceIn(0f..1f))
        winsProgress.post(ProgressRunnable(this, 0))

        val enterGameClickListener: ThrottledClickListener = object : ThrottledClickListener() {
            override fun performThrottledAction(v: View) {
                // The guide is shown only when it has not been finished and the remote config
                // value is non-zero. Otherwise the click goes straight to onEnterGameClicked.
                val showGuideDialog = !LocalDatabase.sharedPref.getBoolean("guideFinished", false)
                        && Firebase.remoteConfig.getLong(getString(R.string.guide_display_config)) != 0L
                if (showGuideDialog) {
                    val intent = Intent(this@EntryFragment.context, GuideActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    guideLauncher.launch(intent)
                } else {
                    onEnterGameClicked()
                }
            }
        }
        enterGame.setOnClickListener(enterGameClickListener)
        // This waits for one value from subscriptionChannel before showing the guide. Button
        // bounds are read after that, once the tab has been laid out. If the scope is cancelled
        // first, the guide is never shown.
        scope.launch(Dispatchers.Main) {
            mainActivity.subscriptionChannel.receive()
            // doOnLayout runs at once if the root is already laid out with no layout pending.
            // Otherwise it waits for the next layout, so the button bounds read next are current.
            suspendCoroutine<Unit> { c -> entryFragmentConstraintLayout.doOnLayout { c.resume(Unit) } }
            // Both rectangles are built from each button's x, y, width and height, so they are in
            // the coordinates of that button's parent.
            mainActivity.showEntryGuide(
                RectF(enterGame.x, enterGame.y, enterGame.x + enterGame.width, enterGame.y + enterGame.height),
                RectF(challengeButton.x, challengeButton.y, challengeButton.x + challengeButton.width, challengeButton.y + challengeButton.height)
            )
        }

        return entryFragmentConstraintLayout
    }

    /**
     * Returns true only when gcHelper.autoRefill reports SUCCESS. The when is an expression over
     * every RefillResult, so adding a result type stops this from compiling until it is handled.
     */
    suspend fun checkFreeEntry() : Boolean {
        return when (gcHelper.autoRefill()) {
            GcHelper.RefillResult.SUCCESS -> {
                true
            }
            GcHelper.RefillResult.RUNNING -> false
            GcHelper.RefillResult.NOT_FREE -> {
                // The flag is false so that this refresh does not run gcHelper.checkNewDay again.
                updateChallengeUi(updateNewDayFlag = false)
                false
            }
            GcHelper.RefillResult.CONNECTION_LOSS -> {
                // The toast is skipped while the fragment is detached, because it needs a context.
                if (isAdded) {
                    context?.let {
                        ToastUtils.makeText(it, it.getString(R.string.check_connection), Toast.LENGTH_SHORT).show()
                    }
                }
                false
            }
        }
    }

    /**
     * Updates the challenge UI.
     *
     * @param updateNewDayFlag If false, the new day flag of [gcHelper] is not updated.
     */
    fun updateChallengeUi(updateNewDayFlag: Boolean = true, animateHp: Boolean = true) {
        val gameState = gcHelper.playerState
        // The track index is 0..14. Wins 0 and 1 both map to 0, and wins 7 maps to 6.
        winsProgress.progress = gameState.wins

        val newWin = gameState.wins.coerceIn(1..15) - 1
        // The track scrolls only when the index changes, and getAndSet records the new index in
        // the same step.
        if (winsProgress.lastIndex.getAndSet(newWin) != newWin) {
            val item = winsProgress.streakItems[newWin]
            // Centres the item in the visible width, clamped between 0 and the last scroll
            // position. Item x 400 and width 100 in a 600 wide view give 400 + (100 - 600) / 2 =
            // 150. If the track is narrower than the view, the result clamps to 0.
            val viewPosition =
                (item.x + (item.width - winsProgress.width) / 2).coerceAtMost((winsProgress.streakLayout.width - winsProgress.width).toFloat())
                    .coerceAtLeast(0f).toInt()
            val animator = ObjectAnimator.ofInt(winsProgress.scrollView, "scrollX", viewPosition).apply {
                duration = 700
                interpolator = DecelerateInterpolator()
                addListener(ChallengeProgressAnimatorListener(winsProgress))
            }
            animator.start()
        }

        if (gameState.wins >= 15) {
            // getString needs an attached fragment. While detached the label is set to empty.
            startText.text = if (isAdded) getString(R.string.challenge_finish) else ""
        } else {
            startText.text = if (isAdded) getString(R.string.title_challenge) else ""
        }

        // checkNewDay runs after the track has been redrawn from the state read at the start.
        if (updateNewDayFlag) {
            gcHelper.checkNewDay()
        }
        // animateHp only decides whether the HP indicator value is refreshed. The refill timer is
        // updated either way.
        updateRefillView(animateHp)
    }

    /**
     * Only a result of 1 starts the refill coroutine on the IO dispatcher. Any other result,
     * including a cancel by back press, does nothing. The fee from gcHelper is formatted into the
     * body text.
     */
    fun showRefillDialog() {
        val refillResultListener: (Int) -> Unit = { result: Int ->
            if (result == 1) {
                scope.launch(Dispatchers.IO, block = RefillHpCoroutine(this@EntryFragment))
            }
        }
        StyledDialogFragment().apply {
            dialogType = StyledDialogFragment.DialogType.TWO_BUTTON
            titleText = this@EntryFragment.getString(R.string.refill_hp_title)
            bodyText = this@EntryFragment.getString(R.string.refill_hp_body, gcHelper.refillFee)
            firstButtonText = this@EntryFragment.getString(R.string.dialog_cancel)
            secondButtonText = this@EntryFragment.getString(R.string.dialog_ok)
            isCancelable = true
            onResult = refillResultListener
        }.let {
            // The dialog is added through the parent fragment manager with no tag.
            parentFragmentManager.commit { add(it, null) }
        }
    }

    fun onEnterGameClicked() {
        // Does nothing when the fragment has no context.
        val context = this@EntryFragment.context ?: return
        // A new game is needed when no saved game exists or the saved timer has finished. The
        // stored timerState is used as an index into TimerState, so it must be a valid ordinal. A
        // saved unfinished game skips the ticket checks and opens at once.
        if (LocalDatabase.sharedPref.getString("gameState", null) == null ||
            GameActivity.TimerState.values()[LocalDatabase.sharedPref.getInt("timerState", 0)] == GameActivity.TimerState.FINISH
        ) {
            // Returns early whenever gcHelper reports that it handled the click by recommending
            // other games.
            if (gcHelper.recommendOtherGames(context, null)) {
                return
            }
            // Without a free play, the ticket message is shown only if the second recommendation
            // call also returns false. This path never launches the game.
            if (!gcHelper.hasFreePlay()) {
                if (!gcHelper.recommendOtherGames(context, null)) {
                    toast?.cancel()
                    toast = null
                    if (isAdded) {
                        this@EntryFragment.context?.let {
                            toast = ToastUtils.makeText(
                                it,
                                it.getString(R.string.message_ticket_not_enough), Toast.LENGTH_SHORT
                            )
                            toast?.show()
                        }
                    }
                }
                return
            }
            Log.d(
                "EntryFragmentTag",
                "deduct 1 ticket to start new game"
            )
            // Logged as a ticket deduction. It then launches GameActivity, whose result goes to
            // ResultHandler(this, 0).
            LocalDatabase.refillTickets(fromSharedPref = false)
        }
        val intent = Intent(this@EntryFragment.context, GameActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        gameLauncher.launch(intent)
    }

    fun finishChallenge(
        isWin: Boolean, moves: Int, playTime: Long, status: Int
    ): Int {
        // Read before the player state below is changed, and passed to the continuation as is.
        val currentState = mainApp.getCurrentState()
        // Unlocks each achievement whose threshold the given count reaches, so a count of 8
        // unlocks the 2, 5 and 8 win achievements.
        val achievementMethod: (Int) -> Unit = {
            with(mainActivity) {
                if (it >= 2) unlockAchievement(Achievement.CHALLENGE_2_WIN)
                if (it >= 5) unlockAchievement(Achievement.CHALLENGE_5_WIN)
                if (it >= 8) unlockAchievement(Achievement.CHALLENGE_8_WIN)
                if (it >= 12) unlockAchievement(Achievement.CHALLENGE_12_WIN)
                if (it >= 15) unlockAchievement(Achievement.CHALLENGE_15_WIN)
            }
        }
        //update player state immediately
        val gameState = gcHelper.playerState.copy()
        // A win raises wins, capped at 15. Otherwise losses rise by one.
        if (isWin) gameState.wins = (gameState.wins + 1).coerceAtMost(15) else gameState.losses++
        val wins = gameState.wins
        // wins is read before this reset, so the caller gets the streak reached. For example, wins
        // 4 and losses 2, not a win, gives losses 3 and stored wins 0, but 4 is returned.
        if (gameState.losses >= 3) gameState.wins = 0
        // The edited state is stored back in one assignment, so later reads of
        // gcHelper.playerState see the result before the background work runs.
        gcHelper.playerState = gameState

        // Launched in gcHelper.scope rather than this fragment's scope, so onDestroy's
        // scope.cancel does not stop it.
        gcHelper.scope.launch(
            Dispatchers.IO,
            block = ChallengeFinishContinuation(
                gcHelper,
                isWin,
                moves,
                playTime,
                status,
                currentState,
                achievementMethod
            )
        )
        return wins
    }

    fun updateRefillView(animateHp: Boolean = true) {
        val gameState = gcHelper.playerState
        if (animateHp) {
            // Only the indicator value depends on animateHp. The visibility choice below always
            // calls getRemainingEntries again.
            hpIndicator.hp = gcHelper.getRemainingEntries()
        }
        if (gcHelper.getRemainingEntries() != 0) {
            // While any entries remain, the refill button and countdown are hidden and the
            // chronometer stops ticking.
            refillButton.visibility = View.GONE
            refillTime.visibility = View.GONE
            refillTime.stop()
        } else {
            val timeStamp = gameState.lastRefill
            // Next refill is the midnight after lastRefill in GMT+9. A refill at 15:00 GMT+9 is
            // cut to that day's 00:00 GMT+9, then one day is added, giving the next midnight.
            // ChronometerTickListener reads this value as a field.
            nextRefillTime = Calendar.getInstance().apply {
                this.timeZone = gmt9TimeZone
                this.timeInMillis = timeStamp
                this[Calendar.HOUR_OF_DAY] = 0
                this[Calendar.MINUTE] = 0
                this[Calendar.SECOND] = 0
                this[Calendar.MILLISECOND] = 0
            }.timeInMillis + TimeUnit.DAYS.toMillis(1)
            // A new tick listener is set each time this runs, replacing the previous one.
            refillTime.setOnChronometerTickListener(ChronometerTickListener(this, refillTime))
            refillTime.start()
            refillTime.visibility = View.VISIBLE
            refillButton.visibility = View.VISIBLE
            refillButton.setOnClickListener(ClickActionListener(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels every coroutine started on scope, including a challenge search and a guide still
        // waiting on subscriptionChannel.
        scope.cancel()
        // onCreateView may never have run, in which case mainActivity is still unset.
        if (this::mainActivity.isInitialized) {
            mainActivity.setAchievementPopupEnabled(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // The callback is cleared only if gcHelper still holds this fragment's refreshProgress, so
        // a callback set by another screen is left alone.
        if ((gcHelper.onEntryChanged == refreshProgress)) {
            gcHelper.onEntryChanged = null
        }
        mainApp.getBillingHelper().removeListener(onPurchaseChanged)
    }

    /**
     * Registration here pairs with the removals in onPause. The tickets are refilled from a source
     * other than shared preferences on every resume.
     */
    override fun onResume() {
        super.onResume()
        gcHelper.onEntryChanged = refreshProgress
        updateSubscriptionPrompt()
        LocalDatabase.refillTickets(fromSharedPref = false)
        mainApp.getBillingHelper().addListener(onPurchaseChanged)
    }

    fun updateSubscriptionPrompt(subscribed: Boolean? = null) {
        // Elvis binds tighter than ||, so a passed value replaces only the adRemoved check. A
        // priceConfig of 0 hides the prompt in every case.
        if (subscribed ?: mainApp.getBillingHelper().adRemoved || mainApp.getBillingHelper().priceConfig == 0) {
            enterSubscriptionGroup.visibility = View.GONE
            dialogAnimator?.cancel()
            dialogAnimator = null
            return
        }
        // Set once per process on the first visible prompt, because the field lives in the
        // companion object and is never reset here.
        if (subscriptionShownAt == 0L) {
            subscriptionShownAt = SystemClock.elapsedRealtime()
        }
        enterSubscriptionGroup.visibility = View.VISIBLE
        val showSubscription: (v: View) -> Unit = { _: View ->
            val intent = Intent(this@EntryFragment.context, SubscriptionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra("showCheckbox", false)
            subscriptionLauncher.launch(intent)
        }
        enterSubscription.setOnClickListener(ClickActionListener(showSubscription))
        enterSubscriptionDialog.setOnClickListener(DispatchClickListener(showSubscription))
        // The prompt pulses only within 10 seconds of that first show. First shown at 5000 ms, a
        // call at 12000 ms gives 7000 and pulses, and a call at 16000 ms stops it. A pulse already
        // running is not stopped until a later call.
        if (SystemClock.elapsedRealtime() - subscriptionShownAt <= 10000) {
            if (dialogAnimator == null) {
                // CycleInterpolator(1f) makes one sine cycle per second over the fraction range
                // -1..1. The scale therefore swings between 0.86 and 1.0 around 0.93.
                dialogAnimator =
                    ObjectAnimator.ofPropertyValuesHolder(
                        enterSubscriptionDialog,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0.93f, 0.86f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.93f, 0.86f)
                    ).apply {
                        interpolator = CycleInterpolator(1f)
                        repeatCount = ValueAnimator.INFINITE
                        duration = 1000
                        start()
                    }
            }
        } else {
            dialogAnimator?.cancel()
            dialogAnimator = null
        }
    }

    companion object {
        /**
         * The daily refill boundary in updateRefillView uses midnight in this fixed zone.
         */
        val gmt9TimeZone: TimeZone = TimeZone.getTimeZone("GMT+9")

        var subscriptionShownAt: Long = 0
            private set
    }
}
