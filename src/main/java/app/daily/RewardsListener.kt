/*
 * Reads a fee and fifteen step rewards from a database snapshot. It resumes the waiting coroutine
 * with the fee and a running-total list, or with null if the read fails.
 */
package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class RewardsListener(private val callback: CancellableContinuation<Pair<Int, List<Int>>?>) : OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        if (task.isSuccessful) {
            try {
                val snapshot = task.result
                val fee = (snapshot.child("fee").value as Long).toInt()
                val rewards2 = snapshot.child("rewards")

                // Index 0 is fixed at 0 and indices 1 to 15 are read; a missing or non-Long child
                // throws and is caught below.
                val rewards = IntArray(16) { index ->
                    if (index == 0) 0
                    else (rewards2.child(index.toString()).value as Long).toInt()
                }.toMutableList()

                // Make the rewards cumulative
                repeat(15) { step ->
                    rewards[step + 1] += rewards[step]
                }

                // Example: step rewards 5, 10, 20 give 0, 5, 15, 35.
                callback.resume(Pair(fee, rewards))
            }
            catch (e: Exception) {
                callback.resume(null)
            }
        }
        else
            callback.resume(null)
    }
}
