package app.daily

import com.google.firebase.database.DatabaseReference
import h8.b_2
import h8.d_2
import nd.h
import nd.i_2

class NoErrorListener(private val callback: i_2<Boolean>) : DatabaseReference.CompletionListener {
    /**
     * Reports true only when the operation ended with no problem.
     */
    override fun onComplete(problem: b_2?, operation: d_2) = callback.h(problem == null)
}
