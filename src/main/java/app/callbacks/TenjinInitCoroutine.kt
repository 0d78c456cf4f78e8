package app.callbacks

import android.os.Handler
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.MainActivity
import kotlinx.coroutines.CoroutineScope

class TenjinInitCoroutine(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val apiKey = activity.getString(R.string.tenjin_api_key)
        val sdk = apiKey?.let {
            // The instance is created once and reused on later calls.
            if (zb.h_2.t == null) {
                zb.h_2.t = zb.h_2(activity, apiKey, null, null)
            }
            val instance = zb.h_2.t
            val context = instance.e
            val requester = gc.f_2(context, fc.b_2(context))
            instance.j = requester
            requester.d = zb.d_2(instance)
            val startTask = zb.e_2(instance)
            // The SDK work runs on one shared background thread
            if (gc.h_2.a == null) {
                val newThread = hc.b_2("TenjinSDKThread")
                newThread.start()
                gc.h_2.a = newThread
            }
            val thread = gc.h_2.a as hc.b_2
            // The handler is bound lazily to that thread's looper, so the start task runs there.
            if (thread.a == null) {
                thread.a = Handler(thread.looper)
            }
            thread.a.post(startTask)
            zb.h_2.t
        }
        // sdk is null only when apiKey is, and then this throws.
        sdk!!.k()
    }

}
