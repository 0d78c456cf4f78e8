package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.galrafen.klondike.app.challenge.RandomOpponentParams
import h8.a_2
import h8.b
import nd.h
import nd.i_2

class OpponentListListener(private val callback: i_2<RandomOpponentParams?>) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful) {
            // Each value must be a map of names to number weights (whole numbers come back as Long).
            // Any other shape throws out of onComplete.
            val result = (task.result as a_2).b() as Map<*, *>
            callback.h(RandomOpponentParams(result.map { (key, value) ->
                key as String to (value as Map<*, *>).map { (name, weight) -> name as String to (weight as Number).toDouble() }.toMap()
            }.toMap()))
        }
        else
            callback.h(null)
    }
}
