package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import yc.d_2

class SuccessListener(private val callback: d_2<Boolean>) : OnCompleteListener<Any?> {
    /**
     * Passes only whether the task succeeded, never its result.
     */
    override fun onComplete(it: Task<Any?>) = callback.h(it.isSuccessful)
}
