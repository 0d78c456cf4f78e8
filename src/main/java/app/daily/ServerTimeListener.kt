package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import h8.a
import h8.a_2
import h8.b
import h8.b_2
import h8.d_2
import nd.h
import nd.i_2

class ServerTimeListener(private val callback: i_2<Long?>) : DatabaseReference.CompletionListener {
    /**
     * The problem argument is ignored, so the read runs after a failed operation too.
     */
    override fun onComplete(problem: b_2?, data: d_2) {
        data.a().addOnCompleteListener(ServerTimeCompleteListener(callback))
    }

    class ServerTimeCompleteListener(private val callback: i_2<Long?>) : OnCompleteListener<Any?> {
        override fun onComplete(it: Task<Any?>) {
            // A failed task or a non-Long result reports null.
            val time = if (it.isSuccessful) (it.result as a_2).b() as? Long else null
            callback.h(time)
        }
    }
}
