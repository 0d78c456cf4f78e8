/*
 * Builds a promotional image dialog 90% of the screen wide, styles its accept and cancel buttons
 * from ImageIaaConfig, and loads the image with Picasso. The dialog is only shown later, by
 * ImageIaaLoadCallback after a successful load. That callback either starts the countdown through
 * startCountdown or makes the cancel area closable at once. Presses on the accept button or the
 * image lead to onButtonPressed. The inherited dialog and the countdownTimer field are the state
 * shared with the callback and the timer.
 */
package app.iaa

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.DismissCallbackListener
import commonlib.PreferencesSaverBase
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.squareup.picasso.Picasso

internal class ImageIaa(val config: ImageIaaConfig) : IaaDialogBase() {

    /**
     * Set by startCountdown; ImageIaaLoadCallback cancels it and sets it back to null if showing
     * throws.
     */
    var countdownTimer: CountDownTimer? = null

    override fun show(context: Context, options: ShowOptions) {
        // Dismisses any dialog still held from an earlier show before building a new one.
        dismissDialog()
        var dialogWidth = 0
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager == null) {
            Log.e("ImageIaa", "context windowManager is null")
        } else {
            val size = Point()
            windowManager.defaultDisplay.getSize(size)
            // For example, a display 1080 px wide gives 1080 * 90 / 100 = 972 px, used for the
            // bottom bar and as the target image width.
            dialogWidth = size.x * 90 / 100
        }

        // A width of 0 means no window manager was found, so nothing is built or shown.
        if (dialogWidth == 0) return

        val alertDialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.image_iaa_dialog)
        // Stored before the window check, so dismissDialog and the load callback can reach it; if
        // the window is null, nothing further sets it up.
        dialog = alertDialog
        val window = alertDialog.window
        if (window == null) {
            Log.e("ImageIaa", "alertDialog window is null")
            return
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(false)

        // Both views must exist in the layout; the !! throws otherwise.
        val rootLayout = alertDialog.findViewById<FrameLayout>(R.id.cancel_button_fl)!!
        val imageView = alertDialog.findViewById<ImageView>(R.id.image)!!

        val linearLayout = alertDialog.findViewById<LinearLayout>(R.id.ll)
        if (linearLayout != null) {
            val height = context.resources.getDimensionPixelSize(R.dimen.iaa_image_dialog_bottom_layout_height)
            linearLayout.layoutParams = LinearLayout.LayoutParams(dialogWidth, height)
        }

        val acceptButton = alertDialog.findViewById<TextView>(R.id.ok_button)
        if (acceptButton != null) {
            // Any other value, including null, falls back to the normal style.
            val textStyle = when (config.acceptButtonTextStyle) {
                "bold" -> Typeface.BOLD
                "italic" -> Typeface.ITALIC
                "bold_italic" -> Typeface.BOLD_ITALIC
                else -> Typeface.NORMAL
            }
            acceptButton.text = config.acceptButtonText
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the config colors must be valid color strings.
            acceptButton.setTextColor(Color.parseColor(config.acceptButtonTextColor))
            acceptButton.setTypeface(acceptButton.typeface, textStyle)
            // A size of 0 keeps the text size from the layout.
            if (config.acceptButtonTextSize != 0) {
                acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.acceptButtonTextSize.toFloat())
            }
            // The color is only applied when the background is a GradientDrawable.
            val gradientDrawable = acceptButton.background as? GradientDrawable

            gradientDrawable?.setColor(Color.parseColor(config.acceptButtonBgColor))

            // This listener and the image's listener differ only in their last argument: 0 here, 1
            // for the image.
            acceptButton.setOnClickListener(ImageIaaClickListener(this, context, options, 0))
        }

        val cancelButton = alertDialog.findViewById<TextView>(R.id.cancel_button)
        cancelButton?.run {
            setTextColor(Color.parseColor(config.cancelButtonTextColor))
        }

        (rootLayout.background as? GradientDrawable)?.setColor(Color.parseColor(config.cancelButtonBgColor))

        imageView.setOnClickListener(ImageIaaClickListener(this, context, options, 1))
        ImageIaaActionLogger.logAction(context, "loadIAA", config.actionLogParameters)
        val loadCallback = ImageIaaLoadCallback(context, this, options, rootLayout)
        // The corner radius is 6 dp in pixels, so density 3.0 gives 18 px. Resizing with height 0
        // scales to dialogWidth and keeps the aspect ratio.
        Picasso.get().load(config.imageUrl).transform(RoundedTransformation((context.resources.displayMetrics.density * 6.0f).toInt(), 0))
            .resize(dialogWidth, 0).into(imageView, loadCallback)
    }


    /**
     * Opens the market URL through the given click action, or a new default one, then always
     * dismisses. An ActivityNotFoundException is only printed. The context must be an Activity for
     * the cast.
     */
    fun onButtonPressed(context: Context, iaaClickAction: PreferencesSaverBase.IaaClickAction?) {
        ImageIaaActionLogger.logAction(context, "pressButton", config.actionLogParameters)
        try {
            val clickAction = iaaClickAction ?: PreferencesSaverBase.IaaClickAction()
            clickAction.open(context as Activity, config.marketUrl)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        dismissDialog()
    }

    companion object {
        /**
         * Returns without starting anything if the dialog or either cancel view is missing. The
         * timer length is minDisplayDuration taken as milliseconds. The dismiss listener is
         * attached here, after the timer is stored on the dialog object.
         */
        fun startCountdown(iaa: ImageIaa, context: Context, iaaClickAction: PreferencesSaverBase.IaaClickAction?) {
            val textView = iaa.dialog?.findViewById<TextView>(R.id.cancel_button) ?: return
            val cancelButtonLayout = iaa.dialog?.findViewById<FrameLayout>(R.id.cancel_button_fl) ?: return
            val countdownTimer = IaaCountdownTimer(textView, cancelButtonLayout, iaa, context,
                iaaClickAction, iaa.config.minDisplayDuration.toLong())
            countdownTimer.start()
            iaa.countdownTimer = countdownTimer
            val dismissCallbackListener = DismissCallbackListener(
                iaa)
            iaa.dialog?.setOnDismissListener(dismissCallbackListener)
        }
    }
}
