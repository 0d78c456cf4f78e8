/*
 * Shows a dialog with a remotely loaded picture, an optional message and a confirm button. Picasso
 * loads imageUrl into the image. LetterImageCallback shows the button and text on success and
 * dismisses the dialog on failure. The dialog also closes at once if Picasso rejects the request.
 * The caller sets message, imageUrl and pendingRequest before the dialog is created, and
 * pendingRequest runs when the fragment is destroyed.
 */
package letter

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.free.klondike.classic.solitaire.easy.card.game.R
import app.ui.listeners.DispatchClickListener
import com.squareup.picasso.Picasso

class LetterDialog : DialogFragment() {
    var message: String? = null
    /**
     * Invoked in onDestroy, so it runs however the dialog was closed, including after a failed
     * image load.
     */
    var pendingRequest: (() -> Unit)? = null
    var imageUrl: String = "https://cdn.example/letter/letter_image_en.png"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.fragment_helper, null, false) as ConstraintLayout
        // Fails like a generated view binding when the layout lacks a view
        fun <T : View> requireChild(id: Int): T = dialogView.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(id))
        val button = requireChild<ImageButton>(R.id.buttonLetterConfirm)
        val image = requireChild<ImageView>(R.id.imageLetter)
        val text = requireChild<TextView>(R.id.textLetterConfirm)
        // With a null message the layout's own text stays.
        message?.let {
            text.text = it
        }

        // Picasso throws these for a request it refuses to start; dismissAllowingStateLoss closes
        // the dialog even after state has been saved.
        try {
            Picasso.get()
                .load(imageUrl)
                .into(image, LetterImageCallback(button, text, this))
        } catch (e: IllegalArgumentException) {
            dismissAllowingStateLoss()
        } catch (e: IllegalStateException) {
            dismissAllowingStateLoss()
        }

        button.setOnClickListener(DispatchClickListener(this))

        val builder = AlertDialog.Builder(context)
            .setView(dialogView)
        return builder.create().apply {
            // A transparent window background leaves only the inflated layout visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onDestroy() {
        pendingRequest?.invoke()
        super.onDestroy()
    }

    companion object {
        const val ZERO = 0
    }
}
