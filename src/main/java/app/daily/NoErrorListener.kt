/*
 * Resumes a coroutine with true when a database write completes without an error and with false
 * when it reports one.
 */
package app.daily

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class NoErrorListener(private val callback: CancellableContinuation<Boolean>) : DatabaseReference.CompletionListener {
    override fun onComplete(problem: DatabaseError?, operation: DatabaseReference) = callback.resume(problem == null)
}
