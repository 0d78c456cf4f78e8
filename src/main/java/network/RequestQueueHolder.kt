/*
 * Lazily builds a single Volley queue and starts it. The queue uses a disk cache in a volley
 * folder under the app's cache directory and a HurlStack network, and every caller gets that same
 * queue.
 */
package network

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

/**
 * The one Volley request queue of the process, used by the IAA requests.
 */
object RequestQueueHolder {
    private var queue: RequestQueue? = null

    /**
     * Synchronized so that concurrent first calls build and start only one queue. Later calls
     * return it whatever context they pass.
     */
    @JvmStatic
    @Synchronized
    fun queueFor(context: Context): RequestQueue {
        // Built as Volley.newRequestQueue does on API 9+, without its pre-Gingerbread HttpClient branch.
        return queue ?: RequestQueue(DiskBasedCache(File(context.applicationContext.cacheDir, "volley")), BasicNetwork(HurlStack()))
            .also { it.start(); queue = it }
    }
}
