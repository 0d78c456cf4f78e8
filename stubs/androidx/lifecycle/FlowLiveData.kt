// Stands for lifecycle-livedata-ktx's Flow.asLiveData() (not served): a LiveData that collects the
// flow on the main thread while it has active observers.
@file:JvmName("FlowLiveDataConversions")

package androidx.lifecycle

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Unlike lifecycle-livedata-ktx, this takes no coroutine context and no timeout.
 */
fun <T> Flow<T>.asLiveData(): LiveData<T> = object : LiveData<T>() {
    private var job: Job? = null

    override fun onActive() {
        job = MainScope().launch { collect { value = it } }
    }

    // Collection stops at once, and the next onActive collects the flow again from the start; the
    // library keeps collecting for its timeout (5 s by default) after the last observer leaves.
    override fun onInactive() {
        job?.cancel()
        job = null
    }
}
