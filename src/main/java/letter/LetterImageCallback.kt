/*
 * Picasso callback for LetterDialog: on a successful image load it shows the confirm button and
 * text, and on an error it dismisses the dialog, allowing state loss.
 */
package letter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.squareup.picasso.Callback

class LetterImageCallback(
    private val button: ImageButton,
    private val text: TextView,
    private val dialog: LetterDialog
) : Callback {
    override fun onSuccess() {
        button.visibility = View.VISIBLE
        text.visibility = View.VISIBLE
    }

    override fun onError(e: Exception) {
        dialog.dismissAllowingStateLoss()
    }
}
