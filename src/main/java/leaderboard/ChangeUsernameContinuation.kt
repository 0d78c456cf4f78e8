package leaderboard

import ad.c_2
import com.galrafen.klondike.app.ui.leaderboard.LeaderboardFragment

class ChangeUsernameContinuation(
    val fragment: LeaderboardFragment,
    completion: yc.d_2<Any?>?
) : c_2(completion) {
    var result: Any? = null
    var label: Int = 0
    var username: Any? = null

    override fun q(result: Any?): Any? {
        this.result = result
        // The sign bit of label flags a resumption before changeUsername is re-entered with this
        // object.
        label = label or Integer.MIN_VALUE
        return LeaderboardFragment.changeUsername(fragment, null, this)
    }
}
