package leaderboard

import ad.i_2
import app.fennetia.sdk.control.GetRankingControl
import com.galrafen.klondike.app.ui.components.LeaderboardView
import app.function.l_2
import app.function.p_2
import app.support.o_2
import nd.d0_2
import nd.e1_2
import xc.e_2

class PickerInitContinuation(
    val pending: o_2<e1_2>,
    val view: LeaderboardView,
    val dataLoaderFactory: p_2<GetRankingControl.RankingType, GetRankingControl.SolitaireStatType, l_2<LeaderboardView, Unit>>,
    val types: List<GetRankingControl.RankingType>,
    val indices: List<Int>,
    val variants: List<GetRankingControl.SolitaireStatType>,
    completion: yc.d_2<Any?>?
) : i_2(2, completion), p_2<d0_2, yc.d_2<Unit>, Any?> {
    var label: Int = 0

    override fun c(value: Any?, completion: yc.d_2<*>): yc.d_2<Unit> {
        return PickerInitContinuation(pending, view, dataLoaderFactory, types, indices, variants, completion as yc.d_2<Any?>)
    }

    /**
     * Label 0 is the first run; label 1 is the resume after awaiting the pending job.
     */
    override fun q(result: Any?): Any? {
        val suspended: Any = zc.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                z8.a_2.p(result)
                // Awaits only when a pending job exists; label is set first so a resume enters
                // branch 1.
                pending.a?.run {
                    label = 1
                    if (e_2.e(this, this@PickerInitContinuation) == suspended) return suspended
                }
            }
            1 -> {
                z8.a_2.p(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Clears the old job, detaches the loader and empties the items, so the new loader starts
        // from an empty list.
        pending.a = null
        view.dataLoader = null
        view.adapter.clearItems()
        // indices[0] selects the ranking type and indices[1] the stat variant.
        view.dataLoader = dataLoaderFactory.m(
            types[indices[0]],
            variants[indices[1]]
        )
        return Unit
    }


    /**
     * Builds a fresh instance for each call so every run starts at label 0.
     */
    override fun m(t1: d0_2, t2: yc.d_2<Unit>): Any? {
        return (c(t1, t2) as PickerInitContinuation).q(Unit)
    }
}
