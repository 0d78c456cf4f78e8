package network

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The one Volley request queue of the process, used by the IAA requests.
 */
object RequestQueueHolder {
    private var queue: RequestQueue? = null

    @JvmStatic
    @Synchronized
    fun queueFor(context: Context): RequestQueue {
        return queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }
    }
}
