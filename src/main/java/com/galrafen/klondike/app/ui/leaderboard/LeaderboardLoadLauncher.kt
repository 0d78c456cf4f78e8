/*
 * Loads an online ranking for one stat and ranking type and fills a leaderboard view with it
 * whenever it is invoked with that view. The work runs in a coroutine on the main dispatcher in
 * the fragment's scope, and its Job is stored in the shared reference until the body ends. A
 * result sets the last-update chronometer or text, the user's own row and the leaders list. No
 * result empties the list and shows a toast.
 */
package com.galrafen.klondike.app.ui.leaderboard

import android.widget.Chronometer
import android.widget.Toast
import app.fennetia.sdk.control.GetRankingControl
import app.game.RankingResult
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.components.LeaderboardItemView
import com.galrafen.klondike.app.ui.components.LeaderboardView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listener.ChronometerTickListener
import com.galrafen.klondike.app.data.LeaderboardEntry
import com.galrafen.klondike.app.data.LeaderboardFormat
import toast.ToastUtils

class LeaderboardLoadLauncher(
    private val statType: GetRankingControl.SolitaireStatType,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val fragment: LeaderboardFragment,
    private val rankingType: GetRankingControl.RankingType,
    private val timer: Chronometer,
    private val itemView: LeaderboardItemView
) : (LeaderboardView) -> Unit {
    override fun invoke(view: LeaderboardView) {
        // The when has no else branch, so it must cover every stat type, and a new type needs a
        // branch here.
        val scoreFormat = when (statType) {
            GetRankingControl.SolitaireStatType.SOLITAIRE_NUM_GAMES -> LeaderboardFormat.Points
            GetRankingControl.SolitaireStatType.SOLITAIRE_MOVES -> LeaderboardFormat.Points
            GetRankingControl.SolitaireStatType.SOLITAIRE_TIME -> LeaderboardFormat.Time
        }

        jobRef.element = fragment.coroutineScope.launch(Dispatchers.Main) {


            // 最終更新日時
            // SimpleDateFormatの'Z'は'+0900'のように指定しないといけない
            val gcHelper = fragment.gcHelper
            // Without a client, rankings stays null and the failure branch runs.
            val rankings = gcHelper.gcClient?.let {
                GetRankingControl.start(it.cookieService, rankingType, statType)
            }

            if (rankings != null) {
                val tmpLastUpdateTime: String? = rankings.last_update_time
                if (tmpLastUpdateTime != null) {
                    // '+0900'形式にしないとSimpleDateFormatでエラーになる
                    val lastUpdateTime = tmpLastUpdateTime.replace("\\(GMT([+-]\\d+)\\)".toRegex()) {
                        val offset = it.groupValues[1].toIntOrNull()
                        // Digits too large for an Int give null and fall back to +0900.
                        if (offset == null) {
                            "+0900"
                        } else {
                            if (offset >= 0) "+%02d00".format(offset) else "-%02d00".format(-offset)
                        }
                    }

                    // An unparseable string gives null, so the timer is left untouched.
                    val lastUpdateMillis: Long? = try {
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
                        format.parse(lastUpdateTime)?.time
                    } catch (e: ParseException) {
                        null
                    }

                    if (lastUpdateMillis != null) {
                        val now = Calendar.getInstance().timeInMillis


                        // Ticks only if the update is at most 5 seconds ahead and under an hour
                        // old; for example, 10 minutes ago ticks, while 2 hours ago shows a fixed
                        // date.
                        if (lastUpdateMillis <= now + 5000 && now - lastUpdateMillis < 3600000) {
                            // 1時間以内
                            timer.base = lastUpdateMillis
                            timer.setOnChronometerTickListener(ChronometerTickListener(fragment))
                            timer.start()
                        } else {
                            // Formats the time in the device's own time zone.
                            val text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US)
                                .apply { timeZone = Calendar.getInstance().timeZone }
                                .format(lastUpdateMillis)
                            // getString needs an attached fragment, so a detached one gets empty
                            // text.
                            timer.text = if (fragment.isAdded) {
                                fragment.getString(R.string.last_update_format, text)
                            } else ""
                        }
                    }
                }

                // 自分の順位
                val current: RankingResult.RankingUser? = rankings.current_user
                // Without a current user, the item view keeps its previous entry.
                if (current != null) {
                    itemView.item = LeaderboardEntry(scoreFormat, current)
                }


                // ランキング
                view.addItems(rankings.leaders.map {
                    LeaderboardEntry(scoreFormat, it)
                }, true)

            } else {
                // ランキング
                view.addItems(emptyList(), true)

                // The toast is skipped when the fragment is detached or has no context.
                if (fragment.isAdded) {
                    fragment.context?.let {
                        val msg = it.getString(R.string.leaderboard_load_failed)
                        ToastUtils.makeText(it, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Reached only when the body finishes without throwing, and it clears the shared
            // reference.
            @Suppress("UNUSED_VALUE")
            jobRef.element = null
        }
    }
}
