/*
 * Resumes a coroutine with whether the task succeeded; any failure detail is dropped.
 */
package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SuccessListener(private val callback: Continuation<Boolean>) : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) = callback.resume(it.isSuccessful)
}
