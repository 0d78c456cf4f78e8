/*
 * Shows the five best local results for moves and for time, read from the local database, in a
 * table. It inflates the layout, checks that each listed child view exists, logs an entry event,
 * tints the table background, then writes each stored rank into its matching view in order.
 */
package com.galrafen.klondike.app.ui.localRank

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity

class LocalRankFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val views = inflater.inflate(R.layout.fragment_local_rank, container, false)

        // レイアウトに必須のビューが無ければ例外
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(views, id)
                ?: throw NullPointerException("Missing required view with ID: " + views.resources.getResourceName(id))

        // These lookups only check presence, and their results are dropped.
        requireChild<ImageView>(R.id.backgroundLocalRank)
        requireChild<ImageView>(R.id.localRankCrownIcon)
        requireChild<TextView>(R.id.localRankTitle)
        val tableLayout = requireChild<TableLayout>(R.id.tableLayout)
        requireChild<TextView>(R.id.textLocalRankMoves)

        val movesRankViews = listOf(requireChild<TextView>(R.id.textLocalRankMoves1),
            requireChild<TextView>(R.id.textLocalRankMoves2),
            requireChild<TextView>(R.id.textLocalRankMoves3),
            requireChild<TextView>(R.id.textLocalRankMoves4),
            requireChild<TextView>(R.id.textLocalRankMoves5))

        requireChild<TextView>(R.id.textLocalRankNum1)
        requireChild<TextView>(R.id.textLocalRankNum2)
        requireChild<TextView>(R.id.textLocalRankNum3)
        requireChild<TextView>(R.id.textLocalRankNum4)
        requireChild<TextView>(R.id.textLocalRankNum5)

        requireChild<TextView>(R.id.textLocalRankTime)

        val timeRankViews = listOf(requireChild<TextView>(R.id.textLocalRankTime1),
            requireChild<TextView>(R.id.textLocalRankTime2),
            requireChild<TextView>(R.id.textLocalRankTime3),
            requireChild<TextView>(R.id.textLocalRankTime4),
            requireChild<TextView>(R.id.textLocalRankTime5))

        // Throws ClassCastException unless the layout's root is a ConstraintLayout.
        val localRankLayout = views as ConstraintLayout

        // Throws unless the hosting activity is MainActivity.
        val firebaseAnalytics = (requireActivity() as MainActivity).firebaseAnalytics
        firebaseAnalytics.logEvent("enter_leaderboard_fragment", Bundle())
        // SRC_IN keeps the drawable's shape and paints it in the given colour.
        tableLayout.background.setColorFilter(PorterDuffColorFilter(-0x9ff6fd, PorterDuff.Mode.SRC_IN))


        val localDatabase = LocalDatabase
        // zip stops at the shorter list, so missing ranks leave views as laid out and extra ranks
        // are ignored.
        localDatabase.movesRank.zip(movesRankViews).forEach { (rank, rankView) -> rankView.setText(rank.toString()) }
        // Treats each time as milliseconds shown as minutes:seconds.hundredths; for example, 83450
        // gives 1:23.45.
        localDatabase.timeRank.zip(timeRankViews).forEach { (rank, rankView) ->
            rankView.text = "%d:%02d.%02d".format(rank / 60000, ((rank % 60000) / 1000), ((rank / 10) % 100))
        }
        return localRankLayout
    }
}
