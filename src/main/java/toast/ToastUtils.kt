/*
 * A thin wrapper over Toast.makeText; it only builds the toast and never shows it.
 */
package toast

import android.content.Context
import android.widget.Toast

/**
 * Builds the app's toasts; callers show the returned toast.
 */
object ToastUtils {
    @JvmStatic
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context, text, duration)
}
