package app.daily

import h8.b_2
import h8.d_2
import nd.i_2

class NoErrorListener(private val callback: i_2<Boolean>) : d_2.c_2 {
    /**
     * Reports true only when the operation ended with no problem.
     */
    override fun a(problem: b_2?, operation: d_2) = callback.h(problem == null)
}
