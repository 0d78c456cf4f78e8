/*
 * Completion handler for a Firebase account-creation task that resumes the waiting coroutine with
 * a user. Success stores the firebaseRegistered flag in shared preferences and returns the new
 * user. Any failure returns the current FirebaseAuth user instead. A failure that is not a user
 * collision leaves both the flag and holder untouched, so holder keeps whatever value the caller
 * gave it.
 */
package app.gc

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.galrafen.klondike.app.db.LocalDatabase
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class FirebaseRegisterListener(
    private val continuation: Continuation<FirebaseUser?>,
    private val auth: FirebaseAuth,
    private val holder: Ref.BooleanRef,
) : OnCompleteListener<AuthResult> {

    override fun onComplete(it: Task<AuthResult>) {
        var currentUser: FirebaseUser?
        if (it.isSuccessful) {
            val user = it.result.user
            Log.d("GcHelper", "Firebase register success ${user?.uid}")
            val editor = LocalDatabase.getSharedPref().edit()
            editor.putBoolean("firebaseRegistered", true)
            // apply writes the preference asynchronously, so the coroutine may resume before the
            // flag reaches disk.
            editor.apply()
            currentUser = it.result.user
        } else {
            val firebaseUser = auth.currentUser
            Log.w("GcHelper", "Firebase register fail ${firebaseUser?.uid}", it.exception)
            // A user collision failure is also stored as registered and reported through holder.
            if (it.exception is FirebaseAuthUserCollisionException) {
                val editor = LocalDatabase.getSharedPref().edit()
                editor.putBoolean("firebaseRegistered", true)
                editor.apply()
                holder.element = true
            }
            // The current auth user can be null here, and the caller then receives null.
            currentUser = auth.currentUser
        }
        continuation.resume(currentUser)
    }
}
