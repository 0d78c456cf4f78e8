/*
 * Coordinates one session's server account, entry balance, play tickets and daily challenge,
 * joining a REST client (gcClient) with Firebase Auth and the Firebase database. loginToGc signs
 * in to both back ends, then loads tickets, bonus state and recommended games and starts
 * initChallenge; most later server calls return null or false until it has built gcClient. Earned
 * entries collect in earnedEntries, are saved under entryToSubmit, and tryEarnEntryRequest sends
 * them in batches, while gcSpendEntry takes the same isEarning flag so a spend and an earn request
 * never run together. Challenge progress lives in playerState, is refreshed from Firebase and is
 * reset by refillHP or autoRefill. AtomicBoolean flags stop a second concurrent call of most
 * long-running operations.
 */
package app.gc

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.Log
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.fennetia.sdk.control.AddGamePlayControl
import app.fennetia.sdk.control.AddGameRecordNormalControl
import app.fennetia.sdk.control.ConsumeChanceNormalControl
import app.fennetia.sdk.control.ConsumeGemsControl
import app.fennetia.sdk.control.EarnEntryNormalControl
import app.fennetia.sdk.control.GetCampaignControl
import app.fennetia.sdk.control.GetRankingControl
import app.fennetia.sdk.control.SolitaireGameInfo
import app.callbacks.UnfreezeAction
import com.applovin.sdk.AppLovinSdk
import com.facebook.appevents.AppEventsLogger
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ServerValue
import com.google.gson.Gson
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.FiveStarsDialog
import com.galrafen.klondike.app.challenge.RandomOpponentParams
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.entry.EntryFragment
import com.squareup.picasso.Picasso
import app.daily.NoErrorListener
import app.daily.RewardsListener
import app.daily.FirebaseDatabase as FirebaseRepo
import data.FirstLoginListener
import app.daily.PrefsHelper
import app.daily.ServerTimeListener
import app.daily.TicketStatus
import databinding.DialogRecommendGameBinding
import app.network.FenneTiaApi
import app.network.FenneTiaPrefs
import fennetia.GcTokenProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.ui.listeners.InstallOtherGamesCancelClick
import app.ui.listeners.InstallGamesDialogListener
import app.ui.listeners.InstallOtherGamesYesClick
import app.ui.listeners.PlayOtherGamesLaunchClick
import app.ui.listeners.PlayOtherGamesNoClick
import app.ui.listeners.DialogShowListener
import app.ui.listeners.DismissPositiveClick
import model.EarnEntryResult
import app.game.GameStatus
import app.game.GcGame
import app.game.HomeData
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stats.ChallengeStats as ChallengeState
import app.ads.AdHelper
import app.game.AddGameRecordResult

/**
 * Background requests are launched in scope and write their results back into these fields, so
 * cancelling scope stops in-flight earn, record and login work.
 */
class GcHelper(val context: Context, val scope: CoroutineScope) {
    /**
     * Built in init and handed to the API client on the first login; its OkHttp client gives up on
     * connect and on read after 5 seconds each.
     */
    private val retrofit: Retrofit
    /**
     * Server game id for the current challenge round, set by challengeStart; finishChallengeGame
     * sends -1 while it is null.
     */
    var challengeGameId: Long? = null
    /**
     * Server clock minus device clock in ms, set by dbGetCurrentTime and added to
     * System.currentTimeMillis in checkNewDay; stays 0 until a server time has been read.
     */
    @JvmField // read as a field by app.challenge.ChronometerTickListener (Java)
    var timeOffset = 0L
    /**
     * Created only by the first loginToGc; until then every server call in this class returns null
     * or false.
     */
    var gcClient: FenneTiaApi? = null
    var appLovinSdk: AppLovinSdk? = null
    /**
     * Result of the latest loginToGc; loginErrorCode holds the server reason on failure, or 0 when
     * no response came back.
     */
    var loggedIn = false
    var loginErrorCode = 0
    /**
     * Invoked on the main dispatcher with fresh player status after login and after each
     * successful earn request.
     */
    var playerStatusListener: ((GameStatus.PlayerStatusBean?) -> Unit)? = null
    /**
     * Main-thread callback after initChallenge finishes and after a successful gcSpendEntry.
     */
    var onEntryChanged: (() -> Unit)? = null
    var onLoginSuccess: (() -> Unit)? = null
    val localStore: FenneTiaPrefs = FenneTiaPrefs(context)
    /**
     * Set while loginToGc runs; a second call returns false at once instead of waiting.
     */
    private val isStarting = AtomicBoolean(false)
    /**
     * Server flag refreshed by most responses; when true, calcEntryAmount doubles rewards
     * requested with doubled = true.
     */
    var bonusActive = false
    /**
     * Entry balance last confirmed by the server; totalEntries adds the unsent and in-flight
     * amounts on top of it.
     */
    var entryBase = 0
    /**
     * Entries earned locally and not yet sent; the first login adds the saved entryToSubmit count
     * back in.
     */
    private val earnedEntries = AtomicInteger(0)
    /**
     * Held while an earn request is out, including its 1-second pause, and also taken by
     * gcSpendEntry as a lock.
     */
    private val isEarning = AtomicBoolean(false)
    /**
     * Amount of the earn request currently in flight; zero when none is out.
     */
    var pendingEntries = 0
    /**
     * Game lists from the login response; a null list makes recommendGame build a default one, and
     * remoteGame, when set, is chosen ahead of any list.
     */
    var recommendedGames: ArrayList<GcGame>? = null
    var remoteGame: GcGame? = null
    /**
     * Time of the last shown recommendation; recommendOtherGames refuses within 30 seconds of it.
     */
    var lastRecommendTime = 0L
    var canStart = true
    /**
     * Server id of the current normal game; null while gcRequestNewGame is fetching one or after a
     * failed fetch, which makes resumeCheck request again.
     */
    var normalGameId: Long? = null
    private val isNewGameRequesting = AtomicBoolean(false)
    private val gcBusy = AtomicBoolean(false)
    private val isConsumingChance = AtomicBoolean(false)
    /**
     * Local challenge progress, read through challengeState, which returns a copy, and replaced
     * after each server read or reset.
     */
    var playerState = ChallengeState(0L, 0, 0, false)
    /**
     * Entries spent by refillHP; this default holds until tryGetWinEntries loads the server value.
     */
    var refillFee = 2500
    /**
     * Cumulative entry totals indexed by win count; entriesForLevel takes the difference of
     * neighbours.
     */
    var levelThresholds: List<Int> = thresholds
    /**
     * True when the last refill fell on an earlier calendar day than now in
     * EntryFragment.gmt9TimeZone; starts true, so getRemainingEntries allows a full set before the
     * first check.
     */
    var isNewDay = true
    private val isInitializingChallenge = AtomicBoolean(false)
    /**
     * Shared by refillHP and autoRefill, so only one of the two runs at a time.
     */
    private val isRefillingHp = AtomicBoolean(false)
    val isResubmitting = AtomicBoolean(false)

    init {
        val builder = Retrofit.Builder()
        val clientBuilder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        clientBuilder.connectTimeout(5L, unit)
        clientBuilder.readTimeout(5L, unit)
        builder.client(clientBuilder.build())
        builder.addConverterFactory(GsonConverterFactory.create(Gson()))
        builder.baseUrl("https://www.google-analytics.com/mp/")
        retrofit = builder.build()
    }

    /**
     * Reports a finished challenge game: the game record goes out in the background, while the
     * result is written through FirebaseRepo.submitChallenge and awaited. Returns null, leaving
     * playerState and entries unchanged, when that write gives nothing back. On a win the new win
     * count picks the reward step, e.g. wins = 2 earns 1000 - 500 = 500 entries before the gems
     * multiplier; doubling is not applied because doubled is false.
     */
    suspend fun finishChallengeGame(
        isWin: Boolean,
        moves: Int,
        playTime: Long,
        status: Int,
        record: AdHelper.AdsData?
    ): ChallengeState? {
        // The record is sent even when the result write below fails; -1 is sent when
        // challengeGameId is null.
        scope.launch(Dispatchers.IO) { addGameRecord(SolitaireGameInfo(challengeGameId ?: -1L, moves, playTime, true, true), record ?: AdHelper.AdsData()) }
        val state = FirebaseRepo.submitChallenge(isWin, moves, playTime, status) ?: return null
        playerState = state
        if (isWin) {
            earnEntries(entriesForLevel(state.wins), false)
        }
        return state
    }

    /**
     * Tells the server that count tickets were used. Returns true only on a SUCCESS response; a
     * concurrent call, a missing client or any other response gives false. The count goes to
     * LocalDatabase.savePendingChance after success when saveOnFailure is false, and after failure
     * when it is true. The guard flag is cleared on both return paths.
     */
    suspend fun consumeChance(count: Int, saveOnFailure: Boolean): Boolean {
        if (isConsumingChance.getAndSet(true)) {
            return false
        }
        val client = gcClient
        val result = if (client == null) null else ConsumeChanceNormalControl.start(client.retrofit, count)
        if (result != null && result.status == "SUCCESS") {
            bonusActive = result.is_reward_double
            applyTicketStatus(result.player_status)
            if (!saveOnFailure) {
                LocalDatabase.savePendingChance(count)
            }
            isConsumingChance.set(false)
            return true
        }
        if (saveOnFailure) {
            LocalDatabase.savePendingChance(count)
        }
        isConsumingChance.set(false)
        return false
    }

    /**
     * Signs in to the game server and to Firebase and, on success, loads the session state.
     * Success needs both a SUCCESS response and FirebaseRepo.currentUser set by loginFirebase;
     * otherwise loggedIn turns false and loginErrorCode records the server reason. A call made
     * while another runs returns false at once, so callers cannot tell that case from a failed
     * login.
     */
    suspend fun loginToGc(): Boolean {
        if (isStarting.getAndSet(true)) {
            return false
        }
        // initialized is a companion flag, so the client is built and the saved entry count
        // restored once per process, not once per instance.
        if (initialized) {
            val apiClient = GcTokenProvider.fetch(context)
            gcClient = FenneTiaApi(context, apiClient, retrofit)
            initialized = false
            val entryToSubmit = LocalDatabase.sharedPref.getInt("entryToSubmit", 0)
            Log.i("GcHelper", "entryToSubmit $entryToSubmit")
            // Entries saved by saveEntryCount earlier, in-flight ones included, are queued again
            // so tryEarnEntryRequest sends them.
            earnedEntries.addAndGet(LocalDatabase.sharedPref.getInt("entryToSubmit", 0))
        }
        val result: HomeData?
        if (!localStore.hasAccount()) {
            val client = gcClient
            if (client == null) {
                result = null
            } else {
                result = client.loginOrRegister(5)
                if (result != null) {
                    loginFirebase(5)
                }
            }
        } else {
            // Firebase sign-in runs alongside the GC login.
            val firebaseJob = scope.launch { loginFirebase(5) }
            result = gcClient?.loginOrRegister(5)
            firebaseJob.join()
        }
        if (result != null && result.status == "SUCCESS" && FirebaseRepo.currentUser != null) {
            Log.d("GcHelper", "Login to GC, uid(${result.uid}), ${result.playerStatus}")
            applyTicketStatus(result.playerStatus)
            bonusActive = result.is_reward_double
            recommendedGames = result.gameList
            remoteGame = result.recommendedGame
            canStart = result.is_in_jp_config
            PrefsHelper.putInt(LocalDatabase, "editor", "actionPointMode", result.group.action_point_mode)
            loggedIn = true
            // initChallenge runs in the background, so loginToGc returns before challenge state is
            // loaded.
            scope.launch(Dispatchers.IO) { initChallenge() }
            appLovinSdk?.setUserIdentifier(localStore.getUserId())
            onLoginSuccess?.invoke()
            // entryBase is set before the flush, so totalEntries shows the server balance plus
            // whatever is still unsent.
            entryBase = result.playerStatus.entry
            withContext(Dispatchers.Main) { playerStatusListener?.invoke(result.playerStatus) }
            tryEarnEntryRequest()
            // The campaign is fetched only while none is stored; a failed fetch leaves it empty
            // and the next login tries again.
            if (localStore.getCampaign().isNotEmpty()) {
                isStarting.set(false)
                return loggedIn
            }
            val client = gcClient
            if (client == null) {
                isStarting.set(false)
                return loggedIn
            }
            val campaign = GetCampaignControl.start(client.retrofit)
            if (campaign != null && campaign.status == "SUCCESS" && campaign.campaign != null) {
                localStore.setCampaign(campaign.campaign)
            }
            isStarting.set(false)
            return loggedIn
        }
        loggedIn = false
        loginErrorCode = result?.reason ?: 0
        isStarting.set(false)
        return loggedIn
    }

    /**
     * Replaces playerState with the Firebase challenge status; a null read keeps the old state.
     */
    suspend fun loadChallengeState() {
        val state = FirebaseRepo.getChallengeStatus(true)
        if (state != null) {
            playerState = state
        }
    }

    /**
     * Balance shown to the player: confirmed, unsent and in-flight entries, e.g. entryBase 1200 +
     * earned 300 + pending 500 = 2000.
     */
    fun totalEntries(): Int = earnedEntries.get() + entryBase + pendingEntries

    /**
     * Refreshes challenge state and reward parameters, then recomputes isNewDay. The state load
     * and the parameter read run in parallel; checkNewDay waits for both because it reads
     * playerState.refillTime. Concurrent calls return at once.
     */
    suspend fun initChallenge() {
        if (isInitializingChallenge.getAndSet(true)) {
            return
        }
        val job = scope.launch(Dispatchers.IO) { loadChallengeState() }
        tryGetWinEntries()
        job.join()
        checkNewDay()
        withContext(Dispatchers.Main) { onEntryChanged?.invoke() }
        isInitializingChallenge.set(false)
    }

    /**
     * Decides whether to invite a rating and, if so, shows the dialogs asynchronously and returns
     * true at once. It refuses when the account is under 24 hours old, when the player has gone to
     * the store before, or when the last invite lies within the remote period (default 2400 hours,
     * 8,640,000,000 ms). The invite time is stored before any dialog appears, so an app closed
     * mid-dialog still counts as invited.
     */
    fun inviteRatingOrNot(activity: MainActivity): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val sharedPreferences = context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
        // A missing RegisterTime reads as 0, which makes registeredFor far larger than a day.
        val registeredFor = currentTimeMillis - sharedPreferences.getLong("RegisterTime", 0L)
        if (registeredFor < 24L * 60 * 60 * 1000) {
            Log.d("GcHelper", "Not invite rating because user register less than 1 day")
            return false
        }
        if (localStore.getInt("FileFiveStarsDialog", "GoToStoreTimes", 0) > 0) {
            Log.d("GcHelper", "Not invite rating because user has gone to store before.")
            return false
        }
        if (localStore.getTimeSinceInviteRating() <= localStore.getRemoteInt("invite_rating_period_in_hour", 2400) * 60 * 60 * 1000L) {
            Log.d(
                "GcHelper",
                "Not invite rating too often, period(${localStore.getRemoteInt("invite_rating_period_in_hour", 2400) * 60 * 60 * 1000L}), timePass(${localStore.getTimeSinceInviteRating()})"
            )
            return false
        }
        localStore.putLong("FileFiveStarsDialog", "InviteRatingTimestamp", System.currentTimeMillis())
        activity.lifecycleScope.launch {
            var mode = FiveStarsDialog.PrevDialogMode.NOT_SHOW_PREV_DIALOG
            // Only the first invite shows the pre-dialog and grants its gems; later invites go
            // straight to FiveStarsDialog.
            if (localStore.getInt("FileFiveStarsDialog", "ShowPreFiveStarsDialogTimes", 0) == 0) {
                localStore.putInt(
                    "FileFiveStarsDialog", "ShowPreFiveStarsDialogTimes",
                    localStore.getInt("FileFiveStarsDialog", "ShowPreFiveStarsDialogTimes", 0) + 1
                )
                mode = FiveStarsDialog.PrevDialogMode.SHOW_PREV_DIALOG
                val bundle = Bundle()
                FirebaseAnalytics.getInstance(activity).logEvent("dialog_pre_five_stars_show", bundle)
                AppEventsLogger.newLogger(activity).logEvent("dialog_pre_five_stars_show", bundle)
                Log.d("EventLogManager", "log event dialog_pre_five_stars_show, $bundle")
                // Gem reward for the pre-dialog, a remote value with a default of 2000.
                val gems = localStore.getRemoteInt("stars_number", 2000)

                val dialog = MessageDialog(activity)
                val view = dialog.layoutInflater.inflate(R.layout.dialog_pre_five_stars, null, false)
                // Matches generated view-binding checks: every listed view must exist in the
                // layout, including those not used afterwards, or the exception names the missing
                // id.
                fun missingView(id: Int): NullPointerException =
                    NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
                val positiveButton = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ui_dialog_button_positive)
                    ?: throw missingView(R.id.ui_dialog_button_positive)
                ViewBindings.findChildViewById<ImageView>(view, R.id.ui_dialog_button_positive_image)
                    ?: throw missingView(R.id.ui_dialog_button_positive_image)
                ViewBindings.findChildViewById<TextView>(view, R.id.ui_dialog_button_positive_text)
                    ?: throw missingView(R.id.ui_dialog_button_positive_text)
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ui_dialog_container)
                    ?: throw missingView(R.id.ui_dialog_container)
                val content = ViewBindings.findChildViewById<TextView>(view, R.id.ui_dialog_content)
                    ?: throw missingView(R.id.ui_dialog_content)
                val image = ViewBindings.findChildViewById<ImageView>(view, R.id.ui_dialog_image)
                    ?: throw missingView(R.id.ui_dialog_image)
                ViewBindings.findChildViewById<ScrollView>(view, R.id.ui_dialog_scrollview)
                    ?: throw missingView(R.id.ui_dialog_scrollview)
                ViewBindings.findChildViewById<TextView>(view, R.id.ui_dialog_title)
                    ?: throw missingView(R.id.ui_dialog_title)
                ViewBindings.findChildViewById<android.view.View>(view, R.id.ui_space_helper)
                    ?: throw missingView(R.id.ui_space_helper)
                val layout = view as ConstraintLayout
                Picasso.get()
                    .load(R.drawable.img_dog_happy)
                    .fit().centerInside()
                    .config(Bitmap.Config.RGB_565)
                    .into(image)
                val text = activity.getString(R.string.content_dialog_pre_five_stars, gems)
                content.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
                positiveButton.setOnClickListener(DismissPositiveClick(dialog))
                dialog.setCancelable(false)
                dialog.rootView = layout
                // Resumed when the dialog is dismissed.
                suspendCoroutine<Unit> { continuation ->
                    dialog.show()
                    dialog.dismissContinuation = continuation
                }

                // earned is the amount after calcEntryAmount, so the animation shows what was
                // actually credited.
                val earned = earnEntries(gems, false)
                suspendCoroutine<Unit> { continuation ->
                    val width = activity.resources.displayMetrics.widthPixels.toFloat()
                    val two = 2f
                    // The coins start at the horizontal centre, two thirds down the screen and 25
                    // dp higher, and fly to the start edge of the board view.
                    val startY = activity.resources.displayMetrics.heightPixels * two / 3
                    val start = PointF(width / two, startY)
                    val end = UiHelper.getAnchorPoint(activity.getBoardView(), UiHelper.Alignment.START, UiHelper.Alignment.CENTER)
                    start.y -= UiHelper.dpToPx(activity, 25).toFloat()
                    activity.getBoardView().freeze = false
                    activity.getBoardView().freeze = true
                    val gameCenterPrefs = activity.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE)
                    // The stored multiplier is clamped to 0..1, and only whether it is below 1
                    // reaches the animation.
                    var multiplier = gameCenterPrefs.getFloat("GemsMultiplier", 1.0f)
                    if (multiplier < 0.0f) {
                        multiplier = 0.0f
                    } else if (multiplier > 1.0f) {
                        multiplier = 1.0f
                    }
                    // UnfreezeAction receives the continuation, so FiveStarsDialog is shown only
                    // after it resumes.
                    activity.playEarnAnimation(earned, start, end, multiplier < 1.0f, UnfreezeAction(activity, continuation))
                }
            }
            FiveStarsDialog(activity, mode).show()
        }
        return true
    }

    /**
     * True when a ticket is left or the stored actionPointMode is 1.
     */
    fun hasFreePlay(): Boolean {
        if (LocalDatabase.ticketState.value.num > 0) {
            return true
        }
        return LocalDatabase.getActionPointMode() == 1
    }

    /**
     * Signs in or registers the Firebase user derived from the stored account, making up to
     * attempts tries with 1.8 s between them; the wait also follows a failed last try. With no
     * stored account every try gives null. The firebaseRegistered pref picks sign-in or
     * registration. When the user differs from FirebaseRepo.currentUser, the repository references
     * are pointed at its uid and the user record is updated; currentUser is set last.
     */
    suspend fun loginFirebase(attempts: Int) {
        var tries = 0
        var user: FirebaseUser? = null
        while (tries < attempts) {
            tries++
            user = if (!localStore.hasAccount()) {
                null
            } else {
                val email = localStore.getUserId()!! + "@a.com"
                val password = localStore.getPassword()!!
                if (LocalDatabase.sharedPref.getBoolean("firebaseRegistered", false)) {
                    firebaseSignIn(email, password)
                } else {
                    firebaseRegister(email, password)
                }
            }
            if (user != null) {
                break
            }
            delay(1800L)
        }
        if (user == null) {
            return
        }
        // Skipped when this user is already bound, so repeated logins do not rewrite the user
        // record.
        if (FirebaseRepo.currentUser != user) {
            val root = FirebaseRepo.databaseRef
            FirebaseRepo.rootRef = root.child("user").child(user.uid)
            FirebaseRepo.statusRef = root.child("history").child(user.uid)
            FirebaseRepo.leaderboardRef = root.child("chal_history").child(user.uid)
            FirebaseRepo.challengeRef = root.child("summary").child(user.uid)
            val userRef = root.child("user").child(user.uid)
            userRef.updateChildren(
                mapOf<String, Any?>(
                    "username" to (user.email ?: user.displayName),
                    "app_version" to "2.8.7.2",
                    "app_name" to "com.free.klondike.classic.solitaire.easy.card.game",
                    "last_login" to ServerValue.TIMESTAMP
                ),
                null
            )
            // keepSynced keeps these two nodes cached and synced locally for offline reads.
            userRef.child("achievements").keepSynced(true)
            userRef.child("challenge").keepSynced(true)
            userRef.child("first_login").get().addOnCompleteListener(FirstLoginListener)
            FirebaseRepo.currentUser = user
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(packageName, 0).versionCode >= 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Shows a dialog suggesting another game and returns true, or calls listener(false) and
     * returns false when no game can be chosen. On the shown path listener is wrapped in the
     * dismiss listener. A shown game is stamped per package, which leaves it out of the candidates
     * for the rest of the day.
     */
    fun recommendGame(context: Context, listener: ((Boolean) -> Unit)?): Boolean {
        val game: GcGame?
        val remote = remoteGame
        if (remote != null) {
            Log.d("GcHelper", "Recommend remote assigned game.")
            game = remote
        } else {
            // A null server list is replaced by a default built from five slot enums.
            val games = recommendedGames ?: run {
                // Default list: the first installed game of each slot, or the slot's fallback.
                val first = GcGame.FirstSlotGame.values().firstOrNull { isPackageInstalled(context, it.packageName) }
                    ?: GcGame.FirstSlotGame.fallback()
                val second = GcGame.SecondSlotGame.values().firstOrNull { isPackageInstalled(context, it.packageName) }
                    ?: GcGame.SecondSlotGame.fallback()
                val third = GcGame.ThirdSlotGame.values().firstOrNull { isPackageInstalled(context, it.packageName) }
                    ?: GcGame.ThirdSlotGame.fallback()
                val fourth = GcGame.FourthSlotGame.values().firstOrNull { isPackageInstalled(context, it.packageName) }
                    ?: GcGame.FourthSlotGame.fallback()
                val fifth = GcGame.FifthSlotGame.values().firstOrNull { isPackageInstalled(context, it.packageName) }
                    ?: GcGame.FifthSlotGame.fallback()
                arrayListOf(
                    GcGame(first.packageName, first.appName, first.bannerRes),
                    GcGame(second.packageName, second.appName, second.bannerRes),
                    GcGame(third.packageName, third.appName, third.bannerRes),
                    GcGame(fourth.packageName, fourth.appName, fourth.bannerRes),
                    GcGame(fifth.packageName, fifth.appName, fifth.bannerRes)
                )
            }
            Log.d("GcHelper", "Recommended game from list = $games")
            // Candidates are games not installed and not recommended today; if none remain, any
            // game from the list is picked, installed or not. With three games, two installed and
            // one shown today, candidates is empty and the fallback picks among all three.
            val candidates = games.filter {
                !isPackageInstalled(context, it.packageName) &&
                    !DateUtils.isToday(LocalDatabase.sharedPref.getLong("recommendedTimestamp${it.packageName}", 0L))
            }
            game = candidates.randomOrNull() ?: games.randomOrNull()
        }
        Log.d("GcHelper", "Recommended game = $game")
        if (game == null) {
            Log.e("GcHelper", "Can't recommend any games because no games are found. gameList might be empty.")
            listener?.invoke(false)
            return false
        }
        val recommendedPackage = game.packageName
        val now = System.currentTimeMillis()
        val editor = LocalDatabase.sharedPref.edit()
        editor.putLong("recommendedTimestamp$recommendedPackage", now)
        editor.apply()
        lastRecommendTime = System.currentTimeMillis()
        val dismissListener = InstallGamesDialogListener(listener)
        val dialog: MessageDialog
        // hasPackageMinVersion with 0 serves as the installed check: installed games get a launch
        // dialog, others an install dialog with tracking parameters.
        if (UiHelper.hasPackageMinVersion(context, game.packageName, 0)) {
            val packageName = game.packageName
            val appName = game.appName
            val bannerRes = game.bannerRes
            val bannerUrl = game.bannerUrl
            dialog = MessageDialog(context)
            val binding = DialogRecommendGameBinding.inflate(dialog.layoutInflater, null, false)
            UiHelper.loadImage(binding.uiDialogImage, R.drawable.ticket, false)
            binding.uiDialogTitle.setText(R.string.title_dialog_no_energy_play_other_games)
            binding.uiDialogContent.text = HtmlCompat.fromHtml(
                context.getString(R.string.content_dialog_no_energy_play_other_games_1, appName),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            if (bannerUrl != null) {
                UiHelper.loadImageUrl(binding.uiGameBanner, bannerUrl, null)
            } else {
                UiHelper.loadImage(binding.uiGameBanner, bannerRes, false)
            }
            binding.uiDialogSubContent.setText(R.string.content_dialog_no_energy_play_other_games_2)
            binding.uiDialogDismissButton.setOnClickListener(PlayOtherGamesNoClick(dialog, context))
            binding.uiDownloadButtonImage.setImageResource(R.drawable.gem)
            binding.uiDialogButtonText.setText(R.string.button_dialog_no_energy_play_other_games_positive)
            binding.uiDialogButtonPositive.setOnClickListener(PlayOtherGamesLaunchClick(context, packageName))
            dialog.setOnShowListener(DialogShowListener(context))
            dialog.setCancelable(false)
            dialog.rootView = binding.root
        } else {
            val packageName = game.packageName
            val appName = game.appName
            val bannerRes = game.bannerRes
            val bannerUrl = game.bannerUrl
            // Already percent-encoded; InstallOtherGamesYesClick receives it unchanged.
            val utm = "utm_medium%3D" + "InAppAd_Games_Solitaire" + "%26utm_campaign%3D" + getUtmSource()
            dialog = MessageDialog(context)
            val binding = DialogRecommendGameBinding.inflate(dialog.layoutInflater, null, false)
            UiHelper.loadImage(binding.uiDialogImage, R.drawable.ticket, false)
            val format = context.getString(R.string.content_dialog_no_energy_install_other_games_1)
            binding.uiDialogContent.text = HtmlCompat.fromHtml(String.format(format, appName), HtmlCompat.FROM_HTML_MODE_COMPACT)
            if (bannerUrl != null) {
                UiHelper.loadImageUrl(binding.uiGameBanner, bannerUrl, null)
            } else {
                UiHelper.loadImage(binding.uiGameBanner, bannerRes, false)
            }
            binding.uiDialogDismissButton.setOnClickListener(InstallOtherGamesCancelClick(dialog, context))
            UiHelper.loadImage(binding.uiDownloadButtonImage, R.drawable.ic_google_play, false)
            binding.uiDialogButtonPositive.setOnClickListener(InstallOtherGamesYesClick(context, packageName, utm))
            dialog.setOnShowListener(InstallGamesDialogListener(context))
            dialog.setCancelable(false)
            dialog.rootView = binding.root
        }
        dialog.setOnDismissListener(dismissListener)
        dialog.show()
        return true
    }

    /**
     * Gate before recommendGame: refuses within 30 seconds of the last recommendation, when
     * actionPointMode is not 1, or while tickets remain; each refusal calls listener(false) before
     * returning false.
     */
    fun recommendOtherGames(context: Context, listener: ((Boolean) -> Unit)?): Boolean {
        if (System.currentTimeMillis() - lastRecommendTime < 30000L) {
            Log.d("GcHelper", "Don't recommend other games because time period is too short.")
            listener?.invoke(false)
            return false
        }
        if (LocalDatabase.getActionPointMode() != 1) {
            Log.d("GcHelper", "Don't recommend other games because actionPointMode != 1.")
            listener?.invoke(false)
            return false
        }
        if (LocalDatabase.ticketState.value.num > 0) {
            Log.d("GcHelper", "Don't recommend other games because user ticket ${LocalDatabase.ticketState.value.num} > 0.")
            listener?.invoke(false)
            return false
        }
        return recommendGame(context, listener)
    }

    /**
     * Paid challenge refill: spends refillFee entries, then resets the challenge at server time.
     * Returns RUNNING while another refill runs, NOT_FREE when the server declines the spend, and
     * CONNECTION_LOSS when the spend gets no answer or the reset fails.
     */
    suspend fun refillHP(): RefillResult {
        if (isRefillingHp.getAndSet(true)) {
            return RefillResult.RUNNING
        }
        when (gcSpendEntry(refillFee)) {
            true -> {}
            false -> {
                isRefillingHp.set(false)
                return RefillResult.NOT_FREE
            }
            null -> {
                isRefillingHp.set(false)
                return RefillResult.CONNECTION_LOSS
            }
        }
        val serverTime = dbGetCurrentTime()
        // The entries are already spent at this point. If the server time or the refill write
        // fails the whole amount is credited back, with no gems multiplier applied.
        val result = if (serverTime != null && FirebaseRepo.resetChallenge(serverTime)) {
            playerState = ChallengeState(serverTime, 0, 0)
            RefillResult.SUCCESS
        } else {
            // Spending failed on the server side, give the entries back.
            earnedEntries.addAndGet(refillFee)
            // Saving and flushing at once sends the refund to the server through the normal earn
            // path.
            saveEntryCount()
            tryEarnEntryRequest()
            RefillResult.CONNECTION_LOSS
        }
        isRefillingHp.set(false)
        return result
    }

    /**
     * After a resume, reuses or fetches the normal game id when none is held, then refreshes the
     * challenge in the background.
     */
    fun resumeCheck() {
        Log.d("GcHelper", "resumeCheck, normalGameId = $normalGameId")
        if (normalGameId == null) {
            gcRequestNewGame(true)
        }
        scope.launch(Dispatchers.Default) { initChallenge() }
    }

    /**
     * Stores unsent plus in-flight entries, so entries out in a request are not lost if the app
     * stops; loginToGc reads this value back.
     */
    fun saveEntryCount() {
        PrefsHelper.putInt(LocalDatabase, "editor", "entryToSubmit", earnedEntries.get() + pendingEntries)
    }

    /**
     * Sends locally earned entries in batches of at most 5000. A call while a request is out does
     * nothing; the finishing request waits 1 second and calls again, so leftovers go in later
     * rounds. E.g. 7200 earned: 5000 are sent and 2200 return to earnedEntries for the next round.
     * A failed request moves its amount back into earnedEntries, so it is sent again next round.
     */
    fun tryEarnEntryRequest() {
        if (!isEarning.getAndSet(true)) {
            var toSave = earnedEntries.getAndSet(0)
            if (toSave > 5000) {
                toSave -= 5000
                earnedEntries.getAndAdd(toSave)
                toSave = 5000
            }
            // Entries being sent sit in pendingEntries, so totalEntries() and the saved count still
            // include them while the request is out.
            pendingEntries = toSave
            saveEntryCount()
            Log.d("GcHelper", "tryEarnEntry $toSave")
            // Nothing to send: release the flag at once, which also ends the chain of follow-up
            // calls.
            if (toSave == 0) {
                isEarning.set(false)
                return
            }
            val requested = toSave
            scope.launch(Dispatchers.IO) {
                val client = gcClient
                val result = if (client == null) null else EarnEntryNormalControl.start(client.context, client.retrofit, requested)
                if (result == null || result.status != "SUCCESS") {
                    earnedEntries.addAndGet(pendingEntries)
                    pendingEntries = 0
                    saveEntryCount()
                    Log.d("GcHelper", "earnEntry fail $entryBase $pendingEntries ${earnedEntries.get()}")
                } else {
                    pendingEntries = 0
                    saveEntryCount()
                    bonusActive = result.is_reward_double
                    val status = result.player_status
                    if (status != null) {
                        applyTicketStatus(status)
                        entryBase = status.entry
                        withContext(Dispatchers.Main) { playerStatusListener?.invoke(status) }
                    }
                    Log.d("GcHelper", "earnEntry success $entryBase $pendingEntries ${earnedEntries.get()}")
                }
                // The pause limits follow-up rounds, retries after failures included, to about one
                // per second.
                delay(1000L)
                isEarning.set(false)
                tryEarnEntryRequest()
            }
        }
    }

    /**
     * Reads the refill fee and level thresholds from challenge_params/entry; a null result from
     * RewardsListener keeps the current values.
     */
    suspend fun tryGetWinEntries() {
        val entry = suspendCancellableCoroutine<Pair<Int, List<Int>>?> { continuation ->
            FirebaseRepo.databaseRef.child("challenge_params/entry").get().addOnCompleteListener(RewardsListener(continuation))
        }
        if (entry != null) {
            refillFee = entry.first
            levelThresholds = entry.second
        }
    }

    /**
     * Merges a server ticket status into local storage and publishes it. status.tickets is added
     * to the local count and capped at ticketsMax, e.g. 3 local + 2 with max 4 gives 4. The refill
     * start is back-dated by the elapsed part of the interval: interval 600 s with 200 s remaining
     * gives now - 400,000 ms.
     */
    fun applyTicketStatus(status: EarnEntryResult.PlayerStatus) {
        val addedTickets = status.tickets
        val refillStart = System.currentTimeMillis() - (status.refillInterval - status.refillRemaining) * 1000L
        val max = status.ticketsMax
        val refillPeriod = status.refillInterval * 1000L
        var current = LocalDatabase.getTicketCount() + addedTickets
        if (current > max) {
            current = max
        }
        synchronized(Unit) {
            LocalDatabase.currentTickets = current
            LocalDatabase.setTicketTimestamp(refillStart)
            val editor = LocalDatabase.sharedPref.edit()
            editor.putInt("ticketsMax", max)
            editor.apply()
            val editor2 = LocalDatabase.sharedPref.edit()
            editor2.putLong("ticketsRefill", refillPeriod)
            editor2.apply()
        }
        // A full count publishes prevFill 0; deductTicketToStartNewGame uses that to start the
        // refill clock when the first ticket is used.
        val prevFill = if (current == max) 0L else refillStart
        LocalDatabase.mutableTicketState.value = TicketStatus(current, prevFill, max, refillPeriod)
        LocalDatabase.notifyTicketsChanged()
    }

    /**
     * Posts a finished game with its ad data. Returns null without a client or a response; a
     * non-SUCCESS result is returned too, but only SUCCESS updates bonus, remote game and tickets.
     */
    suspend fun addGameRecord(game: SolitaireGameInfo, adsData: AdHelper.AdsData): AddGameRecordResult? {
        val client = gcClient ?: return null
        val result = AddGameRecordNormalControl.start(client.retrofit, game, adsData)
        if (result != null) {
            Log.d("GcHelper", "addGameRecord, result = $result")
            if (result.status == "SUCCESS") {
                bonusActive = result.is_reward_double
                remoteGame = result.recommendedGame
                applyTicketStatus(result.player_status)
            }
        }
        return result
    }

    /**
     * Free daily challenge reset: succeeds only when the server time falls on another calendar day
     * than the last refill, both formatted as yyyy-MM-dd in EntryFragment.gmt9TimeZone, e.g. a
     * refill at 23:00 and a server time of 01:00 in that zone two hours later count as different
     * days. Returns NOT_FREE on the same day and CONNECTION_LOSS when no server time comes back or
     * the reset fails; the finally block clears the shared flag on every path.
     */
    suspend fun autoRefill(): RefillResult {
        if (isRefillingHp.getAndSet(true)) {
            return RefillResult.RUNNING
        }
        try {
            val serverTime = dbGetCurrentTime() ?: return RefillResult.CONNECTION_LOSS
            val lastRefillTime = challengeState().refillTime
            val zone = EntryFragment.gmt9TimeZone
            val serverCalendar = Calendar.getInstance()
            serverCalendar.timeInMillis = serverTime
            val locale = Locale.US
            val format = SimpleDateFormat("yyyy-MM-dd", locale)
            format.timeZone = zone
            val serverDay = format.format(serverCalendar.time)
            val lastCalendar = Calendar.getInstance()
            lastCalendar.timeInMillis = lastRefillTime
            val lastFormat = SimpleDateFormat("yyyy-MM-dd", locale)
            lastFormat.timeZone = zone
            val lastDay = lastFormat.format(lastCalendar.time)
            // Compares calendar days in EntryFragment.gmt9TimeZone, not 24-hour spans.
            val newDay = serverDay != lastDay
            isNewDay = newDay
            if (!newDay) {
                isNewDay = false
                return RefillResult.NOT_FREE
            }
            if (!FirebaseRepo.resetChallenge(serverTime)) {
                return RefillResult.CONNECTION_LOSS
            }
            playerState = ChallengeState(serverTime, 0, 0)
            return RefillResult.SUCCESS
        } finally {
            isRefillingHp.set(false)
        }
    }

    /**
     * Reward for reaching win count level: the step between neighbouring cumulative thresholds.
     * With the default list level 3 gives 1800 - 1000 = 800, and level 0 gives 0. level must stay
     * below levelThresholds.size, 16 for the default list.
     */
    fun entriesForLevel(level: Int): Int {
        return if (level == 0) 0 else levelThresholds[level] - levelThresholds[level - 1]
    }

    /**
     * Builds a challenge matchup: opponent params for level, the player's leaderboard name and an
     * opponent name. Names come from a companion cache refreshed after 30 minutes (1,800,000 ms of
     * elapsedRealtime) from yesterday's and the previous week's rankings, ranked by time from
     * level 10 up and by games played below it. Returns null when the params fetch gives null; an
     * empty name set falls back to the opponent_label string.
     */
    suspend fun challengeParamAndUsername(level: Int): Triple<RandomOpponentParams, String, String>? {
        val paramsJob = scope.async(Dispatchers.IO) { RandomOpponentParams.fetch(level) }
        val names = opponentNames
        if (SystemClock.elapsedRealtime() - lastOpponentFetchTime >= 1800000L || names == null) {
            val boardJobs = listOf(
                GetRankingControl.SolitaireStatType.TYPE_YESTERDAY,
                GetRankingControl.SolitaireStatType.TYPE_PREVIOUS_WEEK
            ).map { statType ->
                val rankingType = if (level >= 10) {
                    GetRankingControl.RankingType.SOLITAIRE_TIME
                } else {
                    GetRankingControl.RankingType.SOLITAIRE_NUM_GAMES
                }
                scope.async(Dispatchers.IO) {
                    val client = gcClient ?: return@async null
                    GetRankingControl.start(client.retrofit, statType, rankingType)
                }
            }
            return withContext(Dispatchers.Default) {
                val fetched = HashSet<String>()
                boardJobs.awaitAll().forEach { ranking -> ranking?.usernames?.let { fetched.addAll(it) }; ranking?.currentUser?.let { username = it.nickname } }
                // The player's own leaderboard name is the self label and never the opponent.
                fetched.remove(username)
                // The cache and its time are stored even when both rankings gave nothing, so an
                // empty set is reused until the 30 minutes pass.
                opponentNames = fetched
                lastOpponentFetchTime = SystemClock.elapsedRealtime()
                val opponent = if (fetched.isEmpty()) context.getString(R.string.opponent_label) else fetched.random()
                val params = paramsJob.await() ?: return@withContext null
                Triple(params, username, opponent)
            }
        }
        val opponent = if (names.isEmpty()) context.getString(R.string.opponent_label) else names.random()
        val params = paramsJob.await() ?: return null
        return Triple(params, username, opponent)
    }

    /**
     * Marks the challenge as used up: wins 0, losses 3, no game started. Local state changes only
     * when NoErrorListener resumes with true, and with no bound user nothing is written.
     * Afterwards getRemainingEntries gives 0 until isNewDay is true.
     */
    suspend fun challengeReset() {
        val challengeRef = FirebaseRepo.rootRef?.child("challenge")
        val reset = if (challengeRef == null) {
            false
        } else {
            suspendCancellableCoroutine<Boolean> { continuation ->
                challengeRef.updateChildren(
                    mapOf<String, Any>("game_started" to false, "wins" to 0L, "losses" to 3L),
                    NoErrorListener(continuation)
                )
            }
        }
        if (reset) {
            playerState.wins = 0
            playerState.losses = 3
            playerState.gameStarted = false
        }
    }

    /**
     * Same day comparison as autoRefill, but against the device clock shifted by timeOffset, so it
     * needs no network; before any server time is read the offset is 0 and the plain device clock
     * is used.
     */
    fun checkNewDay() {
        val lastRefillTime = challengeState().refillTime
        val now = System.currentTimeMillis() + timeOffset
        val zone = EntryFragment.gmt9TimeZone
        val nowCalendar = Calendar.getInstance()
        nowCalendar.timeInMillis = now
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = zone
        val today = format.format(nowCalendar.time)
        val lastCalendar = Calendar.getInstance()
        lastCalendar.timeInMillis = lastRefillTime
        val lastFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        lastFormat.timeZone = zone
        val lastDay = lastFormat.format(lastCalendar.time)
        isNewDay = today != lastDay
    }

    /**
     * Fetches a server game id for the challenge; a failed call leaves challengeGameId null.
     */
    suspend fun challengeStart() {
        challengeGameId = gcNewGameId()
        Log.d("GcHelper", "challengeStart, challengeGameId = $challengeGameId")
    }

    /**
     * Returns FirebaseRepo.startChallenge's result; a new challenge game id is requested in the
     * background only when that result is false.
     */
    suspend fun challengeStartPre(): Boolean {
        val started = FirebaseRepo.startChallenge()
        if (!started) {
            scope.launch(Dispatchers.IO) { challengeStart() }
        }
        return started
    }

    /**
     * Logs in first when needed; resumeCheck runs only after a login that succeeded.
     */
    fun connectionResumed() {
        Log.d("GcHelper", "connectionResumed, loginSuccess = $loggedIn")
        if (loggedIn) {
            resumeCheck()
        } else {
            scope.launch(Dispatchers.IO) {
                if (loginToGc()) {
                    resumeCheck()
                }
            }
        }
    }

    /**
     * Campaign tag for tracking strings: the stored utm campaign when the stored utm medium
     * contains InAppAd_Games, else the campaign from the server, else a percent-encoded not-set
     * value.
     */
    fun getUtmSource(): String {
        return if (localStore.getUtmMedium().contains("InAppAd_Games")) {
            localStore.getUtmCampaign()
        } else if (localStore.getCampaign().isNotEmpty()) {
            localStore.getCampaign()
        } else {
            "not%20set"
        }
    }

    /**
     * Percent-encoded medium and campaign pair for upgrade links.
     */
    fun getUpgradeLink(): String {
        return "utm_medium%3D" + "Upgrade_Game" + "%26utm_campaign%3D" + getUtmSource()
    }

    /**
     * Reads the server clock by writing ServerValue.TIMESTAMP to challenge/temp_time;
     * ServerTimeListener resumes with a time or null. A result also updates timeOffset, e.g. a
     * server 1500 ms ahead of the device gives 1500. Returns null when no user is bound.
     */
    suspend fun dbGetCurrentTime(): Long? {
        val challengeRef = FirebaseRepo.rootRef?.child("challenge")
        val time = if (challengeRef == null) {
            null
        } else {
            suspendCancellableCoroutine<Long?> { continuation ->
                challengeRef.child("temp_time").setValue(ServerValue.TIMESTAMP, ServerTimeListener(continuation))
            }
        }
        if (time != null) {
            timeOffset = time - System.currentTimeMillis()
        }
        return time
    }

    /**
     * Uses one local ticket for a new game and reports it to the server. Tickets are refilled
     * locally first so that time-based refills count. Returns 1 when a ticket was taken and 0 when
     * none were left; either value goes to consumeChance with saveOnFailure true and is stored as
     * currentConsumeChance.
     */
    fun deductTicketToStartNewGame(): Int {
        Log.d("GcHelper", "deductTicketToStartNewGame")
        LocalDatabase.refillTickets(false)
        val status = LocalDatabase.ticketState.value
        val consumed = if (status.num != 0) {
            synchronized(Unit) {
                LocalDatabase.currentTickets = LocalDatabase.currentTickets - 1
                // prevFill 0 means the count was full, so the refill clock starts now.
                if (status.prevFill == 0L) {
                    LocalDatabase.setTicketTimestamp(System.currentTimeMillis())
                }
                1
            }
        } else {
            0
        }
        scope.launch(Dispatchers.IO) { consumeChance(consumed, true) }
        PrefsHelper.putInt(LocalDatabase, "editor", "currentConsumeChance", consumed)
        return consumed
    }

    /**
     * Turns the Firebase task into a suspend call: resumes with the signed-in user on success and
     * with null on any failure.
     */
    suspend fun firebaseSignIn(email: String, password: String): FirebaseUser? {
        val auth = FirebaseAuth.getInstance()
        return suspendCoroutine { continuation ->
            auth.signInWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                continuation.resume(if (task.isSuccessful) auth.currentUser else null)
            }
        }
    }

    /**
     * Creates the Firebase user; if the email is already taken it signs in instead, so an account
     * still works when firebaseRegistered is false. Other failures return null.
     */
    suspend fun firebaseRegister(email: String, password: String): FirebaseUser? {
        val auth = FirebaseAuth.getInstance()
        var alreadyRegistered = false
        val user = suspendCoroutine<FirebaseUser?> { continuation ->
            auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                if (!task.isSuccessful && task.exception is FirebaseAuthUserCollisionException) {
                    alreadyRegistered = true
                }
                continuation.resume(if (task.isSuccessful) auth.currentUser else null)
            }
        }
        if (alreadyRegistered) {
            return firebaseSignIn(email, password)
        }
        return user
    }

    /**
     * Credits a reward locally and starts a send; returns the amount after calcEntryAmount, e.g.
     * 100 with doubling and a 0.75 multiplier gives 150.
     */
    fun earnEntries(amount: Int, doubled: Boolean): Int {
        val total = calcEntryAmount(amount, doubled)
        earnedEntries.addAndGet(total)
        saveEntryCount()
        tryEarnEntryRequest()
        return total
    }

    /**
     * Registers a new game play with the server; returns its id on SUCCESS, after updating bonus
     * and tickets, and null otherwise.
     */
    suspend fun gcNewGameId(): Long? {
        val client = gcClient ?: return null
        val result = AddGamePlayControl.start(client.retrofit) ?: return null
        Log.d("GcHelper", "AddGamePlayResult = $result")
        if (result.status == "SUCCESS") {
            bonusActive = result.is_reward_double
            applyTicketStatus(result.player_status)
            return result.game_id
        }
        return null
    }

    /**
     * Fetches the normal game id in the background. With isInit true a saved id is reused and a
     * new one fetched only if none is saved; otherwise the saved id is cleared and a new one
     * fetched. Calls during a fetch are ignored. normalGameId stays null until the fetch ends, and
     * after it if the fetch fails.
     */
    fun gcRequestNewGame(isInit: Boolean) {
        Log.d("GcHelper", "gcRequestNewGame, isInit = $isInit, saveGameId = ${LocalDatabase.savedGameId}")
        if (isNewGameRequesting.getAndSet(true)) {
            return
        }
        // Every newly fetched id is saved, so a later isInit request can reuse it.
        val newGameId: suspend () -> Long? = {
            gcNewGameId()?.also { LocalDatabase.savedGameId = it }
        }
        normalGameId = null
        if (!isInit) {
            LocalDatabase.savedGameId = null
        }
        scope.launch(Dispatchers.IO) {
            normalGameId = if (!isInit) {
                newGameId()
            } else {
                LocalDatabase.savedGameId ?: newGameId()
            }
            isNewGameRequesting.set(false)
        }
    }

    /**
     * Spends entries on the server. It first takes the isEarning flag, polling every 500 ms, so no
     * earn request runs during the spend. Returns true on SUCCESS, after setting entryBase to the
     * server's gems, false for any other status, and null when there is no client, no response or
     * no status. Releasing the flag and calling tryEarnEntryRequest sends entries that piled up
     * meanwhile.
     */
    suspend fun gcSpendEntry(amount: Int): Boolean? {
        // Wait until no earn request is running.
        while (isEarning.getAndSet(true)) {
            delay(500L)
        }
        val client = gcClient
        val result = if (client == null) null else ConsumeGemsControl.start(client.retrofit, amount)
        var spent: Boolean? = null
        if (result != null && result.status != null) {
            if (result.status == "SUCCESS") {
                entryBase = result.gems
                scope.launch(Dispatchers.Main) { onEntryChanged?.invoke() }
                spent = true
            } else {
                spent = false
            }
        }
        isEarning.set(false)
        tryEarnEntryRequest()
        return spent
    }

    /**
     * Challenge lives left out of 3, with a started game already counted as lost. E.g. 1 loss with
     * a game started gives 3 - 2 = 1; 3 losses give 0 on the same day and 3 once isNewDay is true.
     */
    fun getRemainingEntries(): Int {
        val state = challengeState()
        val losses = if (state.gameStarted) state.losses + 1 else state.losses
        return if (losses != 3 || !isNewDay) 3 - losses else 3
    }

    /**
     * Returns a copy, so changes made through the result do not reach playerState.
     */
    fun challengeState(): ChallengeState {
        return playerState.copy()
    }

    /**
     * Doubles the amount only when both bonusActive and doubled are true, then scales by the
     * stored gems multiplier when it is below 1, rounding up: 200 at 0.333 gives ceil(66.6) = 67.
     * A multiplier of 1 or more leaves the amount as is.
     */
    fun calcEntryAmount(amount: Int, doubled: Boolean): Int {
        var base = amount
        if (bonusActive && doubled) {
            base *= 2
        }
        val multiplier = localStore.getGemsMultiplier()
        return if (multiplier < 1f) ceil(base * multiplier).toInt() else base
    }

    /**
     * SUCCESS means the challenge was reset; RUNNING, another refill is in progress;
     * CONNECTION_LOSS, no server time, no spend answer or a failed reset; NOT_FREE, the spend was
     * declined or, for autoRefill, it is still the same day.
     */
    enum class RefillResult { SUCCESS, RUNNING, CONNECTION_LOSS, NOT_FREE }

    // Entry points of the state-machine classes (ConsumeChanceContinuation, LoginContinuation,
    // TryGetChallengeStatusContinuation): run the suspend function with the given continuation.
    @JvmName("consumeChanceWith")
    fun consumeChance(count: Int, saveOnFailure: Boolean, continuation: Continuation<Any?>): Any? =
        suspend { consumeChance(count, saveOnFailure) }.startCoroutineUninterceptedOrReturn(continuation)
    /**
     * Each returns COROUTINE_SUSPENDED or the finished result, as
     * startCoroutineUninterceptedOrReturn does, for callers that drive continuations by hand.
     */
    @JvmName("loginWith")
    fun login(continuation: Continuation<Any?>): Any? =
        suspend { loginToGc() }.startCoroutineUninterceptedOrReturn(continuation)
    @JvmName("tryGetChallengeStatusWith")
    fun tryGetChallengeStatus(continuation: Continuation<Any?>): Any? =
        suspend { loadChallengeState() }.startCoroutineUninterceptedOrReturn(continuation)

    /**
     * Shared by every instance in the process.
     */
    companion object {
        // True until the first loginToGc builds the client.
        var initialized: Boolean = true
        // Default cumulative entries by win count; index 0 is the starting point.
        val thresholds: List<Int> = listOf(
            0, 500, 1000, 1800, 3000, 4500, 6500, 9000, 13000,
            17000, 22000, 28000, 35000, 45000, 60000, 80000
        )
        // Opponent name cache for challengeParamAndUsername; username is overwritten by each
        // ranking fetch that reports the current user.
        var opponentNames: HashSet<String>? = null
        var username: String = ""
        var lastOpponentFetchTime: Long = 0
    }
}
