package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import h8.a
import h8.a_2
import h8.b
import nd.h
import nd.i_2

class RewardsListener(private val callback: i_2<Pair<Int, List<Int>>?>) : OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        if (task.isSuccessful) {
            try {
                val snapshot = task.result as a_2
                val fee = (snapshot.a("fee").b() as Long).toInt()
                val rewards2 = snapshot.a("rewards")

                // Entry 0 stays 0 and entries 1..15 come from keys "1".."15". With rewards 10 and
                // 20, the list becomes 0, 10, 30.
                val rewards = IntArray(16) { index ->
                    if (index == 0) 0
                    else (rewards2.a(index.toString()).b() as Long).toInt()
                }.toMutableList()

                // Make the rewards cumulative
                repeat(15) { step ->
                    rewards[step + 1] += rewards[step]
                }

                callback.h(Pair(fee, rewards))
            }
            catch (e: Exception) {
                // A missing key or a non-Long value also reports null.
                callback.h(null)
            }
        }
        else
            callback.h(null)
    }
}
