/*
 * Sets up one HorizontalPicker on the leaderboard screen. attachTo fills the picker with a text
 * item per label, selects the first item, and gives each child TextView equal width, vertical
 * padding and a font. It then registers a PickerChangeListener that shares selectedPositions, the
 * pending-job ref, the view, the loader factory and both type lists, so later selections on this
 * picker work on that shared state.
 */
package leaderboard

import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import app.fennetia.sdk.control.GetRankingControl
import com.goodiebag.horizontalpicker.HorizontalPicker
import com.galrafen.klondike.app.ui.components.LeaderboardView
import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment
import androidx.core.content.res.ResourcesCompat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * position is this picker's index: it is passed to the listener and also chooses the font.
 */
class PickerInitializer(
    val labels: List<String>,
    val fragment: LeaderboardFragment,
    val position: Int,
    val refreshTimer: Chronometer,
    val selectedPositions: MutableList<Int>,
    val jobRef: Ref.ObjectRef<Job?>,
    val leaderboardView: LeaderboardView,
    val loaderFactory: (GetRankingControl.RankingType, GetRankingControl.SolitaireStatType) -> (LeaderboardView) -> Unit,
    val rankingTypes: List<GetRankingControl.RankingType>,
    val solitaireStatTypes: List<GetRankingControl.SolitaireStatType>
) {

    fun attachTo(t: HorizontalPicker) {
        with(fragment) {
            t.items = labels.map { HorizontalPicker.TextItem(it) }
            t.selectedIndex = 0
            // Converts 8 dp to pixels with the screen density; at density 2.0 this gives 16 px
            // above and below each item.
            val padding = (8 * mainActivity.resources.displayMetrics.density).toInt()
            // Styles only the children present right after items is assigned; the cast requires
            // each child to be a TextView.
            for (i in 0 until t.childCount) (t.getChildAt(i) as TextView).apply {
                // Weight 1 splits the width equally among the children.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                setPadding(0, padding, 0, padding)
                // Position 1 picks the heavy face; any other value picks bold.
                typeface = ResourcesCompat.getFont(
                    context,
                    if (position == 1) com.free.klondike.classic.solitaire.easy.card.game.R.font.genjyuugothic_p_heavy
                    else com.free.klondike.classic.solitaire.easy.card.game.R.font.genjyuugothic_p_bold
                )
            }
            t.setChangeListener(
                PickerChangeListener(
                    fragment,
                    refreshTimer,
                    selectedPositions,
                    position,
                    jobRef,
                    leaderboardView,
                    loaderFactory,
                    rankingTypes,
                    solitaireStatTypes
                )
            )
        }
    }
}
