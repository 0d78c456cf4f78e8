/*
 * Shows a modal dialog that is either a progress indicator, a one-button notice or a two-button
 * choice, with a title and body taken from public properties. newInstance fills those properties,
 * and onCreateView reads them when the view is built, so they must be set before the fragment is
 * shown; later changes do not reach a view that is already inflated. The chosen type decides which
 * view group of the layout becomes visible and which click handlers are attached. A button click
 * records a result code and dismisses, and onDestroy hands that code to onResult.
 */
package com.galrafen.klondike.app.ui.components

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import com.free.klondike.classic.solitaire.easy.card.game.R
import androidx.viewbinding.ViewBindings

class StyledDialogFragment : DialogFragment() {
    /**
     * Selects the branch in onCreateView; each type makes only its own group or progress bar
     * visible and leaves the other views as the layout defines them.
     */
    var dialogType: DialogType = DialogType.PROGRESS_BAR
    var titleText: String = ""
    var bodyText: String = ""
    var firstButtonText: String = ""
    var secondButtonText: String = ""

    // Reported to onResult when the dialog is destroyed.
    var dismissResult: Int = -1
    /**
     * Receives 0 for the single button or the first of two buttons, 1 for the second button, or -1
     * when the dialog ends without a button press, as with a progress dialog or a cancel.
     */
    var onResult: ((Int) -> Unit)? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_styled_dialog, container, false)

        // Looks up a required child view and fails with its resource name when it is absent.
        fun requireChild(id: Int): View {
            val child: View? = ViewBindings.findChildViewById(root, id)
            return child ?: throw NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(id))
        }

        val dialogBackground = requireChild(R.id.dialogBackground) as ImageView
        val dialogBody = requireChild(R.id.dialogBody) as TextView
        val dialogOneButton = requireChild(R.id.dialogOneButton) as ImageButton
        val dialogOneButtonGroup = requireChild(R.id.dialogOneButtonGroup) as Group
        val dialogOneButtonText = requireChild(R.id.dialogOneButtonText) as TextView
        val dialogProgressBar = requireChild(R.id.dialogProgressBar) as ProgressBar
        val dialogTitle = requireChild(R.id.dialogTitle) as TextView
        val dialogTwoButton1 = requireChild(R.id.dialogTwoButton1) as ImageButton
        val dialogTwoButton2 = requireChild(R.id.dialogTwoButton2) as ImageButton
        val dialogTwoButtonGroup = requireChild(R.id.dialogTwoButtonGroup) as Group
        val dialogTwoButtonText1 = requireChild(R.id.dialogTwoButtonText1) as TextView
        val dialogTwoButtonText2 = requireChild(R.id.dialogTwoButtonText2) as TextView
        // The inflated root is returned as the dialog's view; this cast throws if the layout's
        // root element is not a ConstraintLayout.
        val layout = root as ConstraintLayout

        dialogTitle.text = titleText
        dialogBody.text = bodyText

        when (dialogType) {
            // No click handler is attached here, so a progress dialog ends only when it is
            // dismissed from outside or cancelled, and it reports -1.
            DialogType.PROGRESS_BAR -> {
                dialogProgressBar.visibility = View.VISIBLE
            }

            DialogType.ONE_BUTTON -> {
                dialogOneButtonGroup.visibility = View.VISIBLE
                dialogOneButton.apply {
                    setOnClickListener {
                        // The code is set before dismiss because onDestroy reads it after the
                        // dismissal.
                        dismissResult = 0
                        dismiss()
                    }
                    dialogOneButtonText.text = firstButtonText
                }
            }
            
            DialogType.TWO_BUTTON -> {
                dialogTwoButtonGroup.visibility = View.VISIBLE
                dialogTwoButtonText1.text = firstButtonText
                dialogTwoButtonText2.text = secondButtonText
                dialogTwoButton1.setOnClickListener {
                    dismissResult = 0
                    dismiss()
                }
                dialogTwoButton2.setOnClickListener {
                    // The second button is the only path that produces 1.
                    dismissResult = 1
                    dismiss()
                }
            }
        }

        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy runs once per fragment instance, whatever caused the destruction, so the
        // callback fires once with the last recorded code.
        onResult?.invoke(dismissResult)
    }

    override fun onStart() {
        super.onStart()

        dialog?.apply {
            // Copies the fragment's isCancelable flag, which newInstance sets, onto the dialog, so
            // that flag decides whether back presses can cancel it.
            setCancelable(isCancelable)
            window?.apply {
                // Half-strength dimming behind the dialog, with a transparent window background so
                // that only the layout's own drawables frame the content.
                setDimAmount(0.5f)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    enum class DialogType {
        PROGRESS_BAR, ONE_BUTTON, TWO_BUTTON
    }

    companion object {
        /**
         * Button texts default to empty, which suits PROGRESS_BAR where no button is shown, and
         * the dialog is not cancelable unless the caller asks for it.
         */
        fun newInstance(type: DialogType,
                titleText: String,
                bodyText: String,
                firstButtonText: String = "",
                secondButtonText: String = "",
                isCancelable: Boolean = false,
                onResult: ((Int) -> Unit)? = null)
            = StyledDialogFragment().also { fragment ->
            fragment.onResult = onResult

            with (fragment) {
                dialogType = type
                this.titleText = titleText
                this.bodyText = bodyText
                this.firstButtonText = firstButtonText
                this.secondButtonText = secondButtonText

                this.isCancelable = isCancelable
            }
        }
    }
}
