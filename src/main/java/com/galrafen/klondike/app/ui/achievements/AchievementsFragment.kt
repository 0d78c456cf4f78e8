/*
 * Runs the achievements screen. On view creation it loads achievements from FirebaseDatabase, with
 * an 8-second limit, and passes them through applyAchievements into the adapter and on to the
 * activity. Tapping an item marks it collected; when the call reports a change, entries are
 * credited through gcHelper and an earn animation plays from the row to the entry indicator.
 * Loading runs in a scope owned by the fragment and cancelled in onDestroy, while the collect
 * action runs in GlobalScope and so outlives the fragment.
 */
package com.galrafen.klondike.app.ui.achievements

import app.achievements.AchievementAdapter
import app.achievements.AchievementComparator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import app.fennetia.sdk.control.UserGetBasicInformationV2Control
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.free.klondike.classic.solitaire.easy.card.game.databinding.FragmentAchievementsBinding
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.UiHelper
import com.galrafen.klondike.app.ui.activities.MainActivity
import app.daily.FirebaseDatabase
import app.gc.GcHelper
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withTimeoutOrNull
import achievement.Achievements
import toast.ToastUtils

class AchievementsFragment : Fragment() {
    lateinit var mainActivity: MainActivity
    lateinit var gcHelper: GcHelper

    private lateinit var adapter: AchievementAdapter
    /**
     * Main-thread scope for the initial load; cancelling it in onDestroy stops the load and the
     * user-information check together.
     */
    private val scope = MainScope() + CoroutineName("AchievementsFragment")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return FragmentAchievementsBinding.inflate(inflater, container, false).also { binding ->
            mainActivity = requireActivity() as MainActivity

            mainActivity.firebaseAnalytics.logEvent("enter_achievements_fragment", Bundle())

            gcHelper = (mainActivity.application as MainApplication).getGcHelper()

            // Gets the tapped row's holder and its item; the holder is later used as the
            // animation's start point.
            adapter = AchievementAdapter { holder, achievementDisplayItem ->
                @OptIn(DelicateCoroutinesApi::class)
                GlobalScope.launch(Dispatchers.Main) {
                    // Returns the updated list and a flag; the list is always applied, but only a
                    // true flag grants the reward.
                    FirebaseDatabase.setAchievementStatus(
                        achievementDisplayItem.achievement, Achievements.AchievementState.COLLECTED
                    ).let { (list, flag) ->
                        applyAchievements(list)

                        mainActivity.onAchievementsUnlocked(list)

                        if (flag) {
                            mainActivity.firebaseAnalytics.logEvent("collect_achievement", Bundle())

                            gcHelper.earnEntries(achievementDisplayItem.achievement.entryCount, false)

                            mainActivity.entryIndicator.run {
                                // The indicator stays frozen until the animation's end callback
                                // clears it, while gems is already set to the new total.
                                freeze = true

                                gems = gcHelper.totalEntries()
                            }

                            val from = holder.binding.root.let { UiHelper.getAnchorPoint(it, UiHelper.Alignment.CENTER, UiHelper.Alignment.CENTER) }
                            val to = UiHelper.getAnchorPoint(mainActivity.entryIndicator, UiHelper.Alignment.START, UiHelper.Alignment.CENTER)
                            val amount = gcHelper.calcEntryAmount(achievementDisplayItem.achievement.entryCount, false)
                            // The stored multiplier is clamped to 0..1, so 1.5 becomes 1 and 0.5
                            // stays 0.5; only a value below 1 sets the animation's boolean flag.
                            val multiplier = mainActivity.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE).getFloat("GemsMultiplier", 1f).coerceIn(0f, 1f)

                            mainActivity.playEarnAnimation(
                                amount, from, to, multiplier < 1f
                            ) {
                                mainActivity.entryIndicator.freeze = false

                                // When no item is left in the UNLOCKED state, the rating prompt is
                                // considered through inviteRatingOrNot.
                                if (adapter.currentList.count { it.state == Achievements.AchievementState.UNLOCKED } <= 0) {
                                    gcHelper.inviteRatingOrNot(mainActivity)
                                }
                            }
                        }
                    }
                }
            }

            binding.achievementsList.adapter = adapter

            scope.launch(Dispatchers.Main) {
                val job = launch {
                    // A null result means the 8-second timeout fired; an empty list is then
                    // applied, which also shows the failure toast.
                    if (withTimeoutOrNull(8_000L) {
                            FirebaseDatabase.getAchievements().let { res ->
                                applyAchievements(res)

                                mainActivity.onAchievementsUnlocked(res)
                            }
                        } == null) {
                        applyAchievements(emptyList())
                    }

                    binding.achievementsLoading.isGone = true
                }

                // Without user information the pending load is abandoned and an empty list is shown
                if (gcHelper.gcClient?.let {
                        UserGetBasicInformationV2Control.start(it.cookieService)
                    } == null) {
                    // Acts only while the load is still running, so a list that has already
                    // arrived is not replaced by an empty one.
                    if (job.isActive) {
                        job.cancel()

                        applyAchievements(emptyList())

                        binding.achievementsLoading.isGone = true
                    }
                }
            }
        }.root
    }

    private fun applyAchievements(list: List<Achievements>) {
        // An empty list counts as a failed load; the isAdded and null-context checks keep the
        // toast from showing once the fragment is detached.
        if (list.isEmpty() && this@AchievementsFragment.isAdded) {
            context?.also { ToastUtils.makeText(it, it.getString(R.string.achievements_load_failed), Toast.LENGTH_SHORT).show() }
        }

        // Every list is sorted by AchievementComparator before it reaches the adapter, so the
        // display order does not depend on the source.
        adapter.submitList(list.sortedWith(AchievementComparator()))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling here leaves any GlobalScope collect coroutine running, and it still touches
        // adapter and mainActivity.
        scope.cancel()
    }
}
