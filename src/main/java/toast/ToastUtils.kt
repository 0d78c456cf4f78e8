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

    /** makeText under the name RefillHpCoroutine calls (keeps first-commit lines; do not remove). */
    @JvmStatic
    fun makeToast(context: Context, text: CharSequence, duration: Int): Toast = makeText(context, text, duration)

    @JvmStatic
    fun make(context: Context, text: CharSequence, duration: Int): Toast = makeText(context, text, duration)
}
