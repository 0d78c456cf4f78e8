/*
 * Shows the solitaire leaderboard screen. onCreateView inflates the layout and checks every
 * required view, clears the rank badge and its stored flag, shows a one-time guide, and fills the
 * current user's row with the stored nickname. It wires two horizontal pickers, one for the stat
 * category and one for the ranking period, to a single loader factory. Both pickers also get the
 * same selectedPositions list and job reference. Username edits launch a coroutine on the
 * fragment's scope that calls changeUsername and then refreshes the field from preferences.
 */
package com.galrafen.klondike.app.ui.leaderboard

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import app.fennetia.sdk.control.GetRankingControl as RankingControl
import app.fennetia.sdk.control.UserSetBasicInformationControl
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.goodiebag.horizontalpicker.HorizontalPicker
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.components.LeaderboardItemView
import com.galrafen.klondike.app.ui.components.LeaderboardView
import app.gc.GcHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import leaderboard.PickerInitializer
import app.ui.listeners.ClickActionListener
import com.galrafen.klondike.app.data.LeaderboardEntry
import com.galrafen.klondike.app.data.LeaderboardFormat
import toast.ToastUtils

class LeaderboardFragment : Fragment() {

    /**
     * Cancelled only in onDestroy, so coroutines launched here can outlive the view until the
     * fragment itself is destroyed.
     */
    val coroutineScope = MainScope() + CoroutineName("LeaderboardFragment")
    /**
     * Assigned in onCreateView; changeUsername reads this and gcHelper, so it must not run before
     * onCreateView has set both.
     */
    lateinit var mainActivity: MainActivity
    lateinit var gcHelper: GcHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_leaderboard, container, false)

        // Every view of the layout is required; a missing one fails with its resource name
        fun <T : View> findRequiredView(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // These lookups only check that the views exist; the returned views are not kept.
        findRequiredView<CardView>(R.id.backgroundLeaderboard1)
        findRequiredView<CardView>(R.id.backgroundLeaderboard2)
        val classPicker = findRequiredView<HorizontalPicker>(R.id.classPicker)
        val currentUser = findRequiredView<LeaderboardItemView>(R.id.currentUser)
        val durationPicker = findRequiredView<HorizontalPicker>(R.id.durationPicker)
        findRequiredView<ImageView>(R.id.imageLeaderboardRibbon)
        findRequiredView<ConstraintLayout>(R.id.layoutCurrentUser)
        val leaderboardGuide = findRequiredView<Group>(R.id.leaderboardGuide)
        findRequiredView<ImageView>(R.id.leaderboardGuideArrow1)
        findRequiredView<ImageView>(R.id.leaderboardGuideArrow2)
        findRequiredView<TextView>(R.id.leaderboardGuideCategory)
        findRequiredView<TextView>(R.id.leaderboardGuideEdit)
        val leaderboardGuideMask = findRequiredView<ImageView>(R.id.leaderboardGuideMask)
        val leaderboardView = findRequiredView<LeaderboardView>(R.id.leaderboardView)
        val textLeaderboardRefreshTime = findRequiredView<Chronometer>(R.id.textLeaderboardRefreshTime)

        // Throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = requireActivity() as MainActivity
        with (mainActivity) {
            firebaseAnalytics.logEvent("enter_leaderboard_fragment", Bundle())
            // Hides the badge on screen and also writes its stored flag as false.
            leaderboardBadge.isVisible = false
            with (LocalDatabase.sharedPref.edit()) {
                putBoolean("displayRankBadge", false)
                apply()
            }
        }
        gcHelper = (mainActivity.application as MainApplication).getGcHelper()

        // The guide shows only while this flag is unset. The flag is written before the guide is
        // shown, so it appears once even if the user never dismisses it.
        val leaderboardRankGuideViewed = LocalDatabase.sharedPref.getBoolean("rankGuideViewed", false)
        if (!leaderboardRankGuideViewed) {
            with (LocalDatabase.sharedPref.edit()) {
                putBoolean("rankGuideViewed", true)
                apply()
            }
            leaderboardGuide.visibility = View.VISIBLE
            leaderboardGuideMask.setOnClickListener(ClickActionListener(leaderboardGuide))
        }

        // A missing nickname becomes an empty string, so the row is always given a non-null name.
        val latestNickname = mainActivity
            .getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
            .getString("Nickname", null) ?: ""
        currentUser.item = (
            LeaderboardEntry(LeaderboardFormat.Points, latestNickname)
        )
        // Runs on each username edit; analytics is logged before the change is attempted, so it
        // counts attempts, not successes.
        currentUser.onUsernameChangedListener = { username ->
            with (mainActivity.firebaseAnalytics) {
                logEvent("username_edit", Bundle())
            }
            coroutineScope.launch(Dispatchers.Main) {
                changeUsername(username)
                // Re-reads the stored nickname after the attempt and puts that value into the
                // field, replacing the typed text.
                val latestNickname = mainActivity
                    .getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
                    .getString("Nickname", null) ?: ""
                currentUser.usernameView.text = Editable.Factory.getInstance().newEditable(latestNickname)
            }
        }

        // One mutable holder shared by every launcher and both pickers, so they all read and
        // replace the same current job.
        val jobRef = Ref.ObjectRef<Job?>()
        // Builds a launcher for one ranking period and stat type pair. The job holder, fragment,
        // refresh timer and current-user row are the same for every launcher.
        val loaderFactory =
            { rankingType: RankingControl.RankingType,
              solitaireStatType: RankingControl.SolitaireStatType ->
                LeaderboardLoadLauncher(
                    solitaireStatType,
                    jobRef,
                    this,
                    rankingType,
                    textLeaderboardRefreshTime,
                    currentUser)
            }
        val rankingTypes = listOf(
            RankingControl.RankingType.TYPE_TODAY,
            RankingControl.RankingType.TYPE_YESTERDAY,
            RankingControl.RankingType.TYPE_THIS_WEEK,
            RankingControl.RankingType.TYPE_PREVIOUS_WEEK)
        val solitaireStatTypes = listOf(
            RankingControl.SolitaireStatType.SOLITAIRE_NUM_GAMES,
            RankingControl.SolitaireStatType.SOLITAIRE_MOVES,
            RankingControl.SolitaireStatType.SOLITAIRE_TIME)
        // One entry per picker, both starting at INITIAL_POSITION and shared by both picker
        // initializers.
        val selectedPositions = arrayListOf(INITIAL_POSITION, INITIAL_POSITION)
        // The first loader uses index 0 of each list, TYPE_TODAY with SOLITAIRE_NUM_GAMES, which
        // matches the pickers' starting entries.
        leaderboardView.dataLoader =
            loaderFactory(
                rankingTypes[INITIAL_POSITION],
                solitaireStatTypes[INITIAL_POSITION])

        // Labels follow the order of solitaireStatTypes: games, moves, time. Reordering one list
        // without the other would pair labels with the wrong stat.
        PickerInitializer(
            listOf(
                UiHelper.getStringSafe(this, R.string.leaderboard_games_text),
                UiHelper.getStringSafe(this, R.string.leaderboard_moves_text),
                UiHelper.getStringSafe(this, R.string.leaderboard_time_text)),
            fragment = this,
            position = 1,
            refreshTimer = textLeaderboardRefreshTime,
            selectedPositions = selectedPositions,
            jobRef = jobRef,
            leaderboardView = leaderboardView,
            loaderFactory = loaderFactory,
            rankingTypes = rankingTypes,
            solitaireStatTypes = solitaireStatTypes)
            .attachTo(classPicker)

        // Labels follow the order of rankingTypes: today, yesterday, this week, previous week.
        PickerInitializer(
            listOf(
                UiHelper.getStringSafe(this, R.string.leaderboard_type_today),
                UiHelper.getStringSafe(this, R.string.leaderboard_type_yesterday),
                UiHelper.getStringSafe(this, R.string.leaderboard_type_this_week),
                UiHelper.getStringSafe(this, R.string.leaderboard_type_previous_week)
            ),
            fragment = this,
            position = 0,
            refreshTimer = textLeaderboardRefreshTime,
            selectedPositions = selectedPositions,
            jobRef = jobRef,
            leaderboardView = leaderboardView,
            loaderFactory = loaderFactory,
            rankingTypes = rankingTypes,
            solitaireStatTypes = solitaireStatTypes)
            .attachTo(durationPicker)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any username change or other coroutine still running in this scope.
        coroutineScope.cancel()
    }

    /**
     * If gcClient is null, no request is made and u stays null, which is reported as a failed
     * change. Any non-null reply other than status SUCCESS with null errors is reported as the
     * name being taken. For example, SUCCESS with a non-null errors value still shows
     * username_taken.
     */
    suspend fun changeUsername(username: String) {
        val u = gcHelper.gcClient?.let {
            UserSetBasicInformationControl.start(
                it.context, it.cookieService, username, null, null)
        }
        if (u?.status == "SUCCESS" && u.errors == null) {
            with (mainActivity.firebaseAnalytics) {
                logEvent("username_edit_success", Bundle())
            }
        } else {
            val messageId = if (u == null) R.string.username_change_failed else R.string.username_taken
            // The coroutine may finish after the fragment is detached. The isAdded check and the
            // null-safe context keep the toast from being shown without a context.
            if (isAdded) {
                context?.let {
                    val message = it.getString(messageId)
                    ToastUtils.makeText(it, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        /**
         * Index used both for the starting picker selections and for the first loader's ranking
         * and stat types.
         */
        const val INITIAL_POSITION = 0
    }
}
