package app.gc

import com.galrafen.klondike.app.challenge.RandomOpponentParams
import app.daily.OpponentListListener
import app.daily.FirebaseDatabase
import kotlinx.coroutines.suspendCancellableCoroutine
import h8.a
import h8.e

internal class ChallengeDistributionFetch(
    private val distributionIndex: Int
) {
    suspend fun invokeSuspend(): RandomOpponentParams? {
        // Clamped into 0..14, so an index of 20 reads distribution 14 and -3 reads 0.
        val i2 = distributionIndex.coerceIn(0, 14)
        return suspendCancellableCoroutine { cont ->
            FirebaseDatabase.databaseRef.e("challenge_params/distributions").e(i2.toString()).a()
                .addOnCompleteListener(OpponentListListener(cont))
        }
    }
}
