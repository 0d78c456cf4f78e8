/*
 * Each tick rewrites the chronometer's text as the time from its base to now, formatted through
 * the fragment's string. Spans are counted in whole minutes, never in seconds.
 */
package listener

import android.text.format.DateUtils
import android.widget.Chronometer
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment

/**
 * On each tick, shows how long ago the leaderboard was last updated. The chronometer's base holds
 * the update time as wall-clock milliseconds, e.g. "Last update: 5 minutes ago".
 */
class ChronometerTickListener(private val fragment: LeaderboardFragment) : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        // getString needs an attached fragment; a detached one leaves the text as it is.
        if (!fragment.isAdded) return
        // The minimum resolution of one minute keeps the text from changing on every one-second
        // tick.
        val ago = DateUtils.getRelativeTimeSpanString(
            chronometer.base, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        )
        chronometer.text = fragment.getString(R.string.last_update_format, ago)
    }
}
