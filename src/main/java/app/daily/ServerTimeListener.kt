/*
 * After a write completes, reads the same location back and resumes the waiting coroutine with the
 * stored value if it is a Long, or with null otherwise.
 */
package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ServerTimeListener(private val callback: CancellableContinuation<Long?>) : DatabaseReference.CompletionListener {
    override fun onComplete(problem: DatabaseError?, data: DatabaseReference) {
        // The write's error is not checked; the read always runs, and a failed read or a non-Long
        // value yields null.
        data.get().addOnCompleteListener(ServerTimeCompleteListener(callback))
    }

    class ServerTimeCompleteListener(private val callback: CancellableContinuation<Long?>) : OnCompleteListener<DataSnapshot> {
        override fun onComplete(it: Task<DataSnapshot>) {
            val time = if (it.isSuccessful) it.result.value as? Long else null
            callback.resume(time)
        }
    }
}
