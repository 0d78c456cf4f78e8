/*
 * Runs as a coroutine block to reload the leaderboard after a picker change. It cancels any
 * earlier load held in pending and waits for it to finish. It then empties the view's adapter and
 * installs a new loader built for the chosen ranking type and stat variant.
 */
package leaderboard

import app.fennetia.sdk.control.GetRankingControl
import com.galrafen.klondike.app.ui.components.LeaderboardView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

class PickerInitContinuation(
    val pending: Ref.ObjectRef<Job?>,
    val view: LeaderboardView,
    val dataLoaderFactory: (GetRankingControl.RankingType, GetRankingControl.SolitaireStatType) -> (LeaderboardView) -> Unit,
    val types: List<GetRankingControl.RankingType>,
    val indices: List<Int>,
    val variants: List<GetRankingControl.SolitaireStatType>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Stops a pending load first, then starts the loader for the selected pickers.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Awaits only when a pending job exists.
        pending.element?.cancelAndJoin()
        pending.element = null
        view.dataLoader = null
        (view.adapter as LeaderboardView.LeaderboardAdapter).clearItems()
        // indices[0] picks from types and indices[1] picks from variants; either index out of
        // range throws here.
        view.dataLoader = dataLoaderFactory(
            types[indices[0]],
            variants[indices[1]]
        )
    }
}
