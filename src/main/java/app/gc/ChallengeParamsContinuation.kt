/*
 * Builds the names and parameters for a challenge match by waiting on each ranking request and
 * gathering leader nicknames from those with SUCCESS status. When other names remain, it caches
 * them in GcHelper's shared fields along with the player's label and a timestamp. The result is a
 * Triple of the awaited params, the player label and the opponent name. It is null when no ranking
 * succeeded or when the params job yields null.
 */
package app.gc

import android.os.SystemClock
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.challenge.RandomOpponentParams
import app.game.RankingResult
import kotlinx.coroutines.Deferred
import kotlin.random.Random

internal class ChallengeParamsContinuation(
    private val list: List<Deferred<RankingResult?>>,
    private val helper: GcHelper,
    private val paramJob: Deferred<RandomOpponentParams?>
) {
    suspend fun invokeSuspend(): Any? {
        val listNotNull: MutableList<RankingResult> = ArrayList()
        // Results are awaited one after another, so the loop takes as long as the slowest request;
        // a null or non-SUCCESS result is dropped.
        for (deferred in list) {
            val rankingResult = deferred.await()
            if (rankingResult != null && rankingResult.status == "SUCCESS") {
                listNotNull.add(rankingResult)
            }
        }
        if (listNotNull.isEmpty()) {
            return null
        }

        // Collect candidate opponent names from all successful tasks
        val candidates = listNotNull.flatMap { task ->
            task.leaders.map { user -> user.nickname }
        }

        // Filter own name
        val userName = listNotNull.firstOrNull()?.currentUser?.nickname
        // The hash set merges duplicate nicknames, so a name on several leaderboards counts once
        // in the random draw.
        val opponentNameSet = candidates.toHashSet()
        userName?.apply { opponentNameSet.remove(this) }

        // Fall back to self-label
        var userLabel = userName
        // The own name comes only from the first successful result, so the self label is used when
        // that result has no current user nickname.
        if (userName == null) {
            userLabel = helper.context.getString(R.string.self_label)
        }

        val assignedName: String?
        if (opponentNameSet.isEmpty()) {
            // Fall back to opponent-label if no qualified opponents
            assignedName = helper.context.getString(R.string.opponent_label)
        } else {
            // The cache is written only when real opponents exist, so the opponent fallback label
            // never ends up in opponentNames.
            GcHelper.username = userLabel
            GcHelper.opponentNames = opponentNameSet
            GcHelper.lastOpponentFetchTime = SystemClock.elapsedRealtime()

            // Pick a random opponent name
            assignedName = opponentNameSet.random(Random.Default)
        }
        return paramJob.await()?.run { Triple(this, userLabel, assignedName) }
    }
}
