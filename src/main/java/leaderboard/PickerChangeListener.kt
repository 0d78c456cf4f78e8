/*
 * Several pickers can each hold one of these listeners over the same indices list, each with its
 * own position, so every reload carries the current choice of every picker. The slot is written
 * before the launch, so the launched block reads the new value.
 */
package leaderboard

import android.widget.Chronometer
import app.fennetia.sdk.control.GetRankingControl
import com.goodiebag.horizontalpicker.HorizontalPicker
import com.galrafen.klondike.app.ui.components.LeaderboardView
import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Stores the picked index at [position] of the shared indices, stops the "last update" timer and
 * reloads the leaderboard for the new selection on the fragment's scope.
 */
class PickerChangeListener(
    val fragment: LeaderboardFragment,
    val timer: Chronometer,
    val indices: MutableList<Int>,
    val position: Int,
    val pending: Ref.ObjectRef<Job?>,
    val view: LeaderboardView,
    val dataLoaderFactory: (GetRankingControl.RankingType, GetRankingControl.SolitaireStatType) -> (LeaderboardView) -> Unit,
    val types: List<GetRankingControl.RankingType>,
    val variants: List<GetRankingControl.SolitaireStatType>
) : HorizontalPicker.OnSelectionChangeListener {
    override fun onItemSelect(picker: HorizontalPicker, index: Int) {
        // The index is stored without a range check, so position must lie within indices.
        indices[position] = index
        // The new load sets the time again when its ranking arrives.
        timer.stop()
        timer.text = ""
        // Dispatchers.Main runs the block on the main thread. The shared indices and pending
        // holder are passed as the same objects, so the block sees the choices made on every
        // picker.
        fragment.coroutineScope.launch(
            Dispatchers.Main,
            block = PickerInitContinuation(pending, view, dataLoaderFactory, types, indices, variants)
        )
    }
}
