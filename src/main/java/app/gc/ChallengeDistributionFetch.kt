/*
 * Fetches one entry under challenge_params/distributions as a suspend call, and the coroutine
 * waits until OpponentListListener, which is given the continuation, handles the finished read.
 */
package app.gc

import com.galrafen.klondike.app.challenge.RandomOpponentParams
import app.daily.OpponentListListener
import app.daily.FirebaseDatabase
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ChallengeDistributionFetch(
    private val distributionIndex: Int
) {
    suspend fun invokeSuspend(): RandomOpponentParams? {
        // The index is clamped to 0..14, so the child key is always one of those values; for
        // example -3 reads "0" and 20 reads "14".
        val i2 = distributionIndex.coerceIn(0, 14)
        return suspendCancellableCoroutine { cont ->
            FirebaseDatabase.databaseRef.child("challenge_params/distributions").child(i2.toString()).get()
                .addOnCompleteListener(OpponentListListener(cont))
        }
    }
}
