/*
 * Completion handler for a Firebase sign-in task that resumes a waiting coroutine with a user. On
 * success it resumes with the user from the result. On failure it logs the exception and falls
 * back to whatever FirebaseAuth currently holds, which may be null.
 */
package app.gc

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FirebaseLoginListener(
    private val continuation: Continuation<FirebaseUser?>,
    private val auth: FirebaseAuth
) : OnCompleteListener<AuthResult> {
    override fun onComplete(it: Task<AuthResult>) {
        var currentUser: FirebaseUser? = null
        if (!it.isSuccessful) {
            val firebaseUser = auth.currentUser
            Log.w(
                "GcHelper", "Firebase login fail " + (firebaseUser?.uid ?: null),
                it.exception
            )
            currentUser = auth.currentUser
        } else {
            val user = it.result.user
            Log.d("GcHelper", "Firebase login success " + (user?.uid ?: null))
            currentUser = it.result.user
        }
        // resume is reached in both branches, so the waiting caller is not left suspended after
        // the task completes.
        continuation.resume(currentUser)
    }
}
