/*
 * Hosts the main screen: a bottom navigation bar wired to a NavHostFragment, a gem indicator, a
 * banner slot, achievement and leaderboard badges, and an optional subscription button. onCreate
 * either hands a game-center intent back to the caller and finishes, or binds the views and starts
 * ad, analytics, billing, migration and badge work. It then shows either a data-migration dialog
 * or an end-of-service notice. onResume attaches the refresh, gem and subscription listeners and
 * onPause detaches them, so they are only live while the screen is in front. showEntryGuide is a
 * suspending walkthrough that cuts holes in a mask one tap at a time, and every coroutine launched
 * in scope stops when onDestroy cancels it.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import achievement.Achievements
import app.callbacks.BaseActivityWithPopups
import app.callbacks.CommonLibInitCoroutine
import app.callbacks.leaderboardBadgeCoroutine
import app.callbacks.MigrateLegacyPrefsCoroutine
import app.callbacks.OpenAppPageCallback
import app.callbacks.TenjinInitCoroutine
import com.android.billingclient.api.Purchase
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.components.EntryIndicatorView
import com.galrafen.klondike.app.ui.components.HoleMaskView
import com.galrafen.klondike.app.ui.components.MaskView
import app.daily.FirebaseDatabase
import databinding.ActivityMainBinding
import databinding.EndServiceDialogBinding
import app.callbacks.DismissCallbackListener
import app.gc.MessageDialog
import app.gc.UpdateGameDataCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import app.ui.listeners.CallbackTrueAction
import app.ui.listeners.ClickActionListener
import app.ui.listeners.OpenAppInStoreClick
import app.ui.listeners.DispatchClickListener
import app.network.FenneTiaHelper
import app.network.FenneTiaPrefs
import app.game.GameStatus

class MainActivity : BaseActivityWithPopups() {

    val logTag = "debug_main"

    /**
     * Defaults to the main dispatcher; launches that pass Dispatchers.IO or Default switch only
     * that block, and onDestroy cancels the whole scope.
     */
    val scope: CoroutineScope = MainScope() + CoroutineName("MainActivity")
    /**
     * Hands the same scope to the base class, so anything it launches there is cancelled together
     * with this activity's own work.
     */
    override val coroutineScope: CoroutineScope get() = scope
    /**
     * With an unlimited buffer, send never suspends the sender, however many values pile up
     * unread.
     */
    val subscriptionChannel = Channel<Boolean>(Channel.UNLIMITED)

    // gcHelper に登録するリフレッシュ用アクションです。
    // onResume/onPause で管理されます。
    private val refreshAction: () -> Unit = {
        scope.launch(Dispatchers.IO) { connectionResumedCoroutine() }
    }

    /**
     * The status argument is ignored and the total is read from gcHelper, which is why onResume
     * can call it with null just to refresh the count.
     */
    private val gemsListener: (GameStatus.PlayerStatusBean?) -> Unit = { entryIndicator.gems = gcHelper.totalEntries() }
    /**
     * Only the subscribed flag is used; the purchase object is dropped.
     */
    private val subscriptionListener: (Boolean, Purchase?) -> Unit = { isSubscribed, _ -> updateSubscribedButton(isSubscribed) }

    lateinit var binding: ActivityMainBinding

    val transferHelper = FenneTiaPrefs(this)

    /**
     * While false, onBackPressed swallows the press; showNavView turns it back on.
     */
    var backPressEnabled = true
    /**
     * Counts only UNLOCKED entries, e.g. a list of five with two UNLOCKED shows a badge of 2; a
     * zero count hides the badge and clears its number, so no stale count stays behind.
     */
    override fun onAchievementsUnlocked(lst: List<Achievements>) {
        val unlockedCount = if (lst.isEmpty()) {
            0
        } else {
            lst.count { it.state == Achievements.AchievementState.UNLOCKED }
        }

        if (unlockedCount == 0) {
            achievementBadge.setVisible(false)
            achievementBadge.clearNumber()
        } else {
            achievementBadge.setVisible(true)
            achievementBadge.number = unlockedCount
        }
    }

    lateinit var entryIndicator: EntryIndicatorView

    private lateinit var bannerContainer: FrameLayout

    lateinit var navView: BottomNavigationView
    private lateinit var achievementBadge: BadgeDrawable
    lateinit var leaderboardBadge: BadgeDrawable
    private lateinit var navItems: List<ViewGroup>

    private lateinit var guideNavGroup: Group
    private lateinit var guideMask: HoleMaskView
    private lateinit var textGuideLocalRank: TextView
    private lateinit var textGuideLeaderboard: TextView
    private lateinit var textGuideAchievements: TextView
    private lateinit var textGuideButton: TextView

    private lateinit var fragmentContainer: FragmentContainerView
    private lateinit var subscribedButton: ImageButton
    lateinit var adMask: MaskView

    /**
     * Both rects are expected in the fragment container's coordinates and are shifted in place by
     * the container's x and y into this activity's layout space, so the caller's objects are
     * changed.
     */
    suspend fun showEntryGuide(entryGameRect: RectF, entryChallengeRect: RectF) {
        fragmentContainer.run {
            entryGameRect.offset(x, y)
            entryChallengeRect.offset(x, y)
        }

        // ガイドマスクとガイドテキストを表示
        guideMask.visibility = View.VISIBLE
        // Placing the text at the hole's bottom edge puts the tip directly under the highlighted
        // button.
        textGuideButton.apply {
            visibility = View.VISIBLE
            translationY = entryGameRect.bottom
            text = getString(R.string.guide_entry_game)
        }

        // エントリーゲーム
        guideMask.holes = listOf(entryGameRect)
        // Each step waits for a tap on the mask before the next set of holes replaces this one.
        guideMask.awaitClick()

        // エントリーチャレンジは説明を表示
        if (LocalDatabase.actionPointMode != 1) {
            textGuideButton.translationY = entryChallengeRect.bottom
            textGuideButton.text = getString(R.string.guide_entry_challenge)
            guideMask.holes = listOf(entryChallengeRect)
            guideMask.awaitClick()
        }

        // 説明文表示
        textGuideButton.visibility = View.GONE
        guideNavGroup.visibility = View.VISIBLE
        // Indices 0, 2 and 3 follow the navItems order set in onCreate, so the local-rank,
        // leaderboard and achievements tips pair with the first, third and fourth items; index 1
        // is never highlighted.
        listOf(textGuideLocalRank, textGuideLeaderboard, textGuideAchievements).let { views ->
            val offset = PointF(navView.x, navView.y)
            val buttons = listOf(0, 2, 3).zip(views)
            guideMask.holes = buttons.map { (index, view) ->
                // x/y と width/height から RectF を作成
                val buttonRect = RectF(
                    navItems[index].x,
                    navItems[index].y,
                    navItems[index].x + navItems[index].width,
                    navItems[index].y + navItems[index].height
                )
                // The item rect is shifted by the nav bar's position and narrowed on both sides by
                // 4 dp cut to whole pixels, e.g. density 2.75 gives 11 px.
                val tipRect = RectF(buttonRect).apply {
                    offset(offset.x, offset.y)
                    inset((resources.displayMetrics.density * 4).toInt().toFloat(), 0f)
                }
                // Centres the tip text over its hole; with a hole centred at 300 and a 120 px wide
                // label, translationX is 240.
                view.translationX = tipRect.centerX() - view.width / 2f
                tipRect
            }
            guideMask.awaitClick()
        }

        // A GONE mask is neither drawn nor given touches, which returns input to the screen
        // beneath.
        guideNavGroup.visibility = View.INVISIBLE
        guideMask.visibility = View.GONE
    }

    override fun onBackPressed() {
        if (backPressEnabled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Emptying the bundle before super.onCreate means no saved fragment or view state is
        // restored.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)

        // cold start
        if (FenneTiaHelper.handleGameCenterIntent(this, intent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            setResult(RESULT_OK, intent)
            finish()
            return
        }

        // Inflated without a parent; its root becomes the content view, and every later lateinit
        // view comes from this binding.
        binding = ActivityMainBinding.bind(layoutInflater.inflate(R.layout.activity_main, null, false)).also { setContentView(it.root) }

        mainApp = application as MainApplication

        // サブスクリプションボタンを取得
        subscribedButton = binding.buttonSubscribed

        // チュートリアル関連のビューを取得
        guideMask = binding.guideMask
        guideNavGroup = binding.guideNavGroup
        textGuideLocalRank = binding.textGuideLocalRank
        textGuideLeaderboard = binding.textGuideLeaderboard
        textGuideAchievements = binding.textGuideAchievements
        textGuideButton = binding.textGuideButton
        adMask = binding.adMask
        bannerContainer = binding.adBanner
        entryIndicator = binding.mainEntryIndicator

        // adInit finishes before the banner is asked to show, because both run in order on the
        // same main-thread coroutine.
        scope.launch { adInit(); mainApp.stateHelper?.showBanner(bannerContainer) }

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN) {}

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController

        fragmentContainer = binding.navHostFragment
        navView = binding.navView

        // The order here is relied on by showEntryGuide's indices; each lookup uses !!, so a
        // missing item id fails at startup.
        navItems = listOf<ViewGroup>(
            findViewById(R.id.navigation_local_rank)!!,
            findViewById(R.id.navigation_entry)!!,
            findViewById(R.id.navigation_leaderboard)!!,
            findViewById(R.id.navigation_achievements)!!
        )

        navView.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.nav_tint_selector))

        // Apply MULTIPLY tint mode to the ImageView elements
        navItems.forEach { navItem ->
            navItem.children.forEach { child ->
                if (child is FrameLayout) {
                    child.children.forEach { innerChild ->
                        if (innerChild is ImageView) {
                            // Only ImageViews one FrameLayout deep inside each item get MULTIPLY,
                            // blending the selector tint with the icon's own colours.
                            innerChild.imageTintMode = PorterDuff.Mode.MULTIPLY
                        }
                    }
                }
            }
        }

        // BottomNavigationView と NavController を接続
        NavigationUI.setupWithNavController(navView, navController)

        // バッジを作成し、実績バッジは非表示で開始する
        achievementBadge = navView.getOrCreateBadge(R.id.navigation_achievements).apply { setVisible(false) }
        // Unlike the achievement badge, this one is not hidden when created.
        leaderboardBadge = navView.getOrCreateBadge(R.id.navigation_leaderboard)

        scope.launch(Dispatchers.IO) { leaderboardBadgeCoroutine(this@MainActivity) }

        // 非同期でバッジ更新を行う
        scope.launch(Dispatchers.IO) {
            // Loops until scope is cancelled, refreshing the achievement badge every ten seconds.
            periodicBadgeUpdate()
        }

        mainApp.getBillingHelper().initConnection()

        scope.launch(Dispatchers.Default, block = MigrateLegacyPrefsCoroutine(this))
        scope.launch(Dispatchers.Default, block = TenjinInitCoroutine(this))
        scope.launch(Dispatchers.Main, block = CommonLibInitCoroutine(this))
        // Launched in GlobalScope, so cancelling scope in onDestroy does not stop this task.
        GlobalScope.launch(block = UpdateGameDataCoroutine(gcHelper))

        // Every path through this action ends in informCheck, either at once or when the notice
        // dialog is dismissed.
        val notifyEndServiceAction = {
            val informCheck = TransferInformCheck(this)
            val targetPackageName = transferHelper.targetPackageName
            if (targetPackageName == null) {
                // 移行先パッケージが無い場合は通知しない
                informCheck()
            } else {
                // Only a value in [0, 1) shows the notice; e.g. 0.25 passes (int)(620 × 0.25) =
                // 155 to the default text, while 1.0 or -0.1 go straight to informCheck.
                val multiplier = transferHelper.gemsMultiplier

                // gemsMultiplier が [0, 1) の範囲外の場合は表示しない
                if (multiplier >= 1f || multiplier < 0f) {
                    Log.d(logTag, "Not notify end service because gemsMultiplier($multiplier) not in [0, 1)")
                    informCheck()
                } else {
                    // 0 <= gemsMultiplier < 1 のときのみ表示
                    val appName = getString(R.string.app_name)
                    val referrer = gcHelper.getUpgradeLink()

                    val dialog = MessageDialog(this)
                    val dialogBinding = EndServiceDialogBinding.inflate(dialog.layoutInflater, null, false)
                    // A string stored under end_service_content in these preferences overrides the
                    // built-in text, and either one is rendered as compact HTML.
                    val endServiceText = getSharedPreferences("FenneTia_RemoteStrings", Context.MODE_PRIVATE)
                        .getString(
                            "end_service_content",
                            getString(R.string.end_service_content, appName, (620 * multiplier).toInt(), appName)
                        )
                    dialogBinding.content.text = endServiceText?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
                    dialogBinding.ok.setOnClickListener(ClickActionListener(dialog))
                    dialogBinding.uiTransferButton.setOnClickListener(
                        OpenAppInStoreClick(this, targetPackageName, referrer)
                    )
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.rootView = dialogBinding.root
                    // Ties informCheck to dismissal, so it runs after the notice closes whichever
                    // way it is closed.
                    dialog.setOnDismissListener(DismissCallbackListener(informCheck))
                    dialog.show()
                }
            }
        }

        // These two package names always get the end-service path, without checking for a
        // migration target.
        if (packageName == "free.solitaire.card.games.jp" || packageName == "free.solitaire.card.games.lite.jp") {
            notifyEndServiceAction.invoke()
        } else {
            val preferences = getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE)
            val targetPackageName = preferences.getString("TargetPackageName", null)
            val packageInfo = targetPackageName?.let {
                try {
                    packageManager.getPackageInfo(targetPackageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
            }
            // A target saved in preferences that is installed with versionCode at least 10088 gets
            // the migration dialog; a missing name, an uninstalled package or a lower version
            // falls back to the end-service path.
            if (targetPackageName == null || packageInfo == null || packageInfo.versionCode < 10088) {
                notifyEndServiceAction.invoke()
            } else {
                // データ移行のメッセージを表示
                val goStoreAction = OpenAppPageCallback(this, targetPackageName)
                // Not cancelable, so the positive button is the only way out; this branch never
                // runs informCheck.
                val dialog = MessageDialog(this).apply {
                    setTitleText("データの移行")
                    setMessage("最新バージョンをダウンロードしていただき、誠にありがとうございます！今すぐ旧バージョンのデータを最新バージョンに移行します。")
                    setPositiveButtonText("続ける")
                    setPositiveClickListener(CallbackTrueAction(goStoreAction))
                    setCancelable(false)
                }
                dialog.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here ends the badge loop and every other coroutine launched in scope.
        scope.cancel()
    }

    /**
     * Brings back the navigation bar and turns back presses on again.
     */
    fun showNavView() {
        navView.visibility = View.VISIBLE
        backPressEnabled = true
    }

    /** The gem indicator, which GcHelper's rating reward animates towards. */
    fun getBoardView(): EntryIndicatorView = entryIndicator

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent pointing at the newest intent for code that reads it later.
        setIntent(intent)

        // hot start
        if (FenneTiaHelper.handleGameCenterIntent(this, intent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Never returns on its own; only cancellation of the calling coroutine at delay stops it.
     */
    private suspend fun periodicBadgeUpdate() {
        while (true) {
            updateAchievementBadge()
            // Delay 10 seconds before the next update
            delay(10 * 1000)
        }
    }

    suspend fun updateAchievementBadge() {
        // 達成状況を取得し、メインスレッドでバッジに反映する
        val achievements = FirebaseDatabase.getAchievements()
        // Achievements are fetched on the caller's dispatcher, IO in onCreate, and only applied to
        // the badge on the main thread.
        withContext(Dispatchers.Main) {
            onAchievementsUnlocked(achievements)
        }
    }

    override fun onPause() {
        super.onPause()

        // 登録したリスナーを解除する
        mainApp.getBillingHelper().removeListener(subscriptionListener)

        with(gcHelper) {
            // Compares against this activity's own lambda instances, so a listener that another
            // screen registered in the meantime is left in place.
            if (onLoginSuccess == refreshAction) onLoginSuccess = null
            if (playerStatusListener == gemsListener) playerStatusListener = null
        }
    }

    override fun onResume() {
        super.onResume()

        // すぐに表示を更新する
        refreshAction.invoke()
        gemsListener.invoke(null)

        // keep register
        with(gcHelper) {
            onLoginSuccess = refreshAction
            playerStatusListener = gemsListener
        }

        // Passing null makes the button fall back to the billing helper's adRemoved flag until a
        // listener update arrives.
        updateSubscribedButton(null)
        mainApp.getBillingHelper().addListener(subscriptionListener)

        scope.launch(Dispatchers.Main) {
            mainApp.stateHelper?.showBanner(bannerContainer)
        }
    }

    private fun updateSubscribedButton(isSubscribed: Boolean?) {
        // An explicit flag from the listener wins; null uses adRemoved, e.g. null with adRemoved
        // true shows the button.
        if (isSubscribed ?: mainApp.getBillingHelper().adRemoved) {
            // サブスクリプション契約済みの場合の処理
            subscribedButton.visibility = View.VISIBLE
            subscribedButton.setOnClickListener(DispatchClickListener(this))
        } else {
            subscribedButton.visibility = View.GONE
        }
    }

    /**
     * The extras carry the stored game-center token and the serialized local game state into the
     * other app's launch intent.
     */
    fun launchPackageWithExtras(packageName: String) {
        val extras = Bundle().apply {
            putString("transfer_account", transferHelper.gameCenterToken)
            putString("UpdateGame", LocalDatabase.serializeGameState())
        }
        // getLaunchIntentForPackage returns null for a package with no launchable activity, in
        // which case nothing is started.
        packageManager.getLaunchIntentForPackage(packageName)?.apply {
            putExtras(extras)
        }?.let { startActivity(it) }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
