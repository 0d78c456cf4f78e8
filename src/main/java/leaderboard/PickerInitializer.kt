package leaderboard

import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import app.fennetia.sdk.control.GetRankingControl
import com.goodiebag.horizontalpicker.HorizontalPicker
import com.galrafen.klondike.app.ui.components.LeaderboardView
import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment
import d0.h_2
import app.function.l_2
import app.function.p_2
import app.support.i_2
import app.support.o_2
import nd.e1_2

class PickerInitializer(
    val labels: List<String>,
    val fragment: LeaderboardFragment,
    val fontMode: Int,
    val timer: Chronometer,
    val indices: List<Int>,
    val pending: o_2<e1_2>,
    val view: LeaderboardView,
    val dataLoaderFactory: p_2<GetRankingControl.RankingType, GetRankingControl.SolitaireStatType, l_2<LeaderboardView, Unit>>,
    val types: List<GetRankingControl.RankingType>,
    val variants: List<GetRankingControl.SolitaireStatType>
) : i_2(1), l_2<HorizontalPicker, Unit> {

    override fun a(t: HorizontalPicker) {
        with(fragment) {
            t.items = labels.map { HorizontalPicker.c_2(it) }
            // The first label starts out selected.
            t.selectedIndex = 0
            // 8 dp in pixels, e.g. a density of 2.0 gives 16 px.
            val padding = (8 * mainActivity.resources.displayMetrics.density).toInt()
            for (i in 0 until t.childCount) (t.getChildAt(i) as TextView).apply {
                // -1 is MATCH_PARENT, and weight 1 splits the width equally among the children.
                layoutParams = LinearLayout.LayoutParams(-1, -1, 1.0f)
                setPadding(0, padding, 0, padding)
                // A fontMode of 1 picks the heavy face; any other value picks bold.
                typeface = h_2.a(
                    context,
                    if (fontMode == 1) com.free.klondike.classic.solitaire.easy.card.game.R.font.genjyuugothic_p_heavy
                    else com.free.klondike.classic.solitaire.easy.card.game.R.font.genjyuugothic_p_bold
                )
            }
            // The listener gets the same indices list and pending holder that this initializer
            // holds.
            t.setChangeListener(
                PickerChangeListener(
                    fragment,
                    timer,
                    indices,
                    fontMode,
                    pending,
                    this@PickerInitializer.view,
                    dataLoaderFactory,
                    types,
                    variants
                )
            )
        }
    }
}
