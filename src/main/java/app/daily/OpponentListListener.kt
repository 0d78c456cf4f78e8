package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.galrafen.klondike.app.challenge.RandomOpponentParams
import com.google.firebase.database.DataSnapshot
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class OpponentListListener(private val callback: CancellableContinuation<RandomOpponentParams?>) : OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        if (task.isSuccessful) {
            // Each value must be a map of names to number weights (whole numbers come back as Long).
            // Any other shape throws out of onComplete.
            val result = task.result.value as Map<*, *>
            callback.resume(RandomOpponentParams(result.map { (key, value) ->
                key as String to (value as Map<*, *>).map { (name, weight) -> name as String to (weight as Number).toDouble() }.toMap()
            }.toMap()))
        }
        else
            callback.resume(null)
    }
}
