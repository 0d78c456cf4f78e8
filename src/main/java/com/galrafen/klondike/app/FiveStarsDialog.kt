/*
 * Shows a five-star rating dialog whose title, reply text, button labels and dog image come from
 * remote config strings and change with the chosen rating. Tapping a star sets rating to that
 * star's number and redraws the stars through Picasso. It also reveals the two buttons and wires
 * them to FiveStarsDismissClick and FiveStarsRateClick. getRatingTier maps the rating to a tier
 * from 0 to 3, and getReplyText, getDogDrawable and the button labels all branch on that tier. The
 * dismiss icon logs a CANCEL event with the stars and show mode before animating the dialog out.
 */
package com.galrafen.klondike.app

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.facebook.appevents.AppEventsLogger
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import app.gc.MessageDialog
import androidx.core.text.HtmlCompat
import app.ui.listeners.FiveStarsDismissClick
import app.ui.listeners.FiveStarsRateClick
import app.network.FenneTiaPrefs

class FiveStarsDialog(context: Context, val showMode: PrevDialogMode) : MessageDialog(context) {

    companion object {
        /**
         * Zero means no star has been chosen yet; getRatingTier maps it to tier 0, so the first
         * reply is the 'origin' text and the image is the question dog.
         */
        const val INITIAL_RATING = 0
    }

    /**
     * Inflated at construction so init can find and wire its children before onCreate sets it as
     * the content view.
     */
    private var dialogView: View = layoutInflater.inflate(R.layout.dialog_five_stars_jp, null)
    private var replyText: TextView? = dialogView.findViewById(R.id.uiDialogReply)
    private var positiveButton: TextView? = dialogView.findViewById(R.id.uiDialogButtonPositive)
    private var negativeButton: TextView? = dialogView.findViewById(R.id.uiDialogButtonNegative)
    /**
     * The dismiss icon and the five stars use !!, so the layout must contain these ids or
     * construction throws; the other views are optional and are only used through ?.
     */
    private var dismissButton: ImageView = dialogView.findViewById(R.id.uiDialogDismissButton)!!
    private var dogImage: ImageView? = dialogView.findViewById(R.id.uiDialogImage)
    private var titleText: TextView? = dialogView.findViewById(R.id.uiDialogTitle)
    /**
     * Order matters: list index i is star number i+1, and the click handler fills indices below
     * rating as solid.
     */
    private val starViews = arrayListOf<ImageView>(dialogView.findViewById(R.id.uiDialogStar0)!!,
        dialogView.findViewById(R.id.uiDialogStar1)!!,
        dialogView.findViewById(R.id.uiDialogStar2)!!,
        dialogView.findViewById(R.id.uiDialogStar3)!!,
        dialogView.findViewById(R.id.uiDialogStar4)!!
    )
    /**
     * Public and mutable so DismissClickListener can read it when logging; it stays 0 until a star
     * is tapped.
     */
    var rating = INITIAL_RATING
    private val remoteConfig: FenneTiaPrefs = FenneTiaPrefs(context)

    init {

        rootView = dialogView

        // Each star sets the rating and refreshes the stars, buttons, reply text and image
        for ((index, v) in starViews.withIndex()) {
            v.setOnClickListener {
                // Tapping the third star (index 2) gives rating 3: stars 0 to 2 turn solid, 3 and
                // 4 hollow, and tier 2 picks the 'low' reply, the 'low' labels and the confused
                // dog.
                rating = index + 1
                for (i in starViews.indices) {
                    if (i < rating) {
                        // Here you add the SOLID star image
                        Picasso.get().load(R.drawable.img_review_star_solid).fit().into(starViews[i])
                    } else {
                        // Here you add the EMPTY star image
                        Picasso.get().load(R.drawable.img_review_star_hollow).fit().into(starViews[i])
                    }
                }

                // The buttons are shown and their listeners set on every star tap, replacing the
                // previous listeners; both listeners are given this dialog.
                this.positiveButton?.visibility = View.VISIBLE
                this.negativeButton?.visibility = View.VISIBLE

                negativeButton?.setOnClickListener(FiveStarsDismissClick(this))
                positiveButton?.setOnClickListener(FiveStarsRateClick(this))

                this.replyText?.text = HtmlCompat.fromHtml(this.getReplyText(rating), HtmlCompat.FROM_HTML_MODE_COMPACT)
                // Only tier 3 (five stars) uses the '_high' labels; tiers 1 and 2 use the '_low'
                // ones.
                val positiveLabel = if (getRatingTier(rating) == 3) this.getConfigString("5_stars_dialog_positive_button_high")
                else this.getConfigString("5_stars_dialog_positive_button_low")
                this.positiveButton?.text = replaceAppName(positiveLabel)
                val negativeLabel = if (getRatingTier(rating) == 3) this.getConfigString("5_stars_dialog_negative_button_high")
                else this.getConfigString("5_stars_dialog_negative_button_low")

                this.negativeButton?.text = replaceAppName(negativeLabel)
                Picasso.get().load(this.getDogDrawable(rating)).into(this.dogImage)

            }

            // ScaleTouchListener consumes the touch and calls performClick on a release inside the
            // star, which is what runs the click listener above.
            v.setOnTouchListener(ScaleTouchListener())
        }
        dismissButton.setOnClickListener(DismissClickListener(context, this))
        dismissButton.setOnTouchListener(ScaleTouchListener())
        titleText?.text = HtmlCompat.fromHtml(replaceAppName(getConfigString("5_stars_dialog_title")), HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Initial state is rating 0, tier 0: the 'origin' reply text and the question image.
        replyText?.text = HtmlCompat.fromHtml(getReplyText(rating), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val image = dogImage
        if (image != null) {
            Picasso.get().load(getDogDrawable(rating)).into(image)
            // Posted so the 160dp pivot and the 16dp shift, converted to pixels, are applied once
            // the view is laid out.
            image.post {
                image.pivotX = UiHelper.dpToPx(context, 160).toFloat()
                image.translationX = UiHelper.dpToPx(context, 16).toFloat()
            }
        }

        // Back press and outside taps can't close the dialog, so closing depends on the dismiss
        // icon's listener or the button listeners.
        this.setCancelable(false)
    }

    /**
     * Tier 1 gives the sad dog, 2 the confused dog, 3 the happy dog; rating 0 or anything outside
     * 1 to 5 gives the question image.
     */
    private fun getDogDrawable(rating: Int): Int {
        return when (getRatingTier(rating)) {
            1 -> R.drawable.img_dog_sad
            2 -> R.drawable.img_dog_confused
            3 -> R.drawable.img_dog_happy
            else -> R.drawable.img_dog_question
        }
    }

    /**
     * Tries the key '<prefix>_<suffix>' first, with prefix from the
     * five_stars_dialog_string_prefix resource, then 'game_<suffix>', then falls back to an empty
     * string, so it never returns null. For suffix '5_stars_dialog_title' and prefix P, the keys
     * tried are 'P_5_stars_dialog_title' and then 'game_5_stars_dialog_title'.
     */
    private fun getConfigString(suffix: String): String {
        val prefix = context.getString(R.string.five_stars_dialog_string_prefix)
        var s = remoteConfig.getRemoteString("${prefix}_$suffix", null)
        s = s ?: remoteConfig.getRemoteString("game_$suffix", null)
        s = s ?: ""
        return s
    }

    /**
     * Tiers 1 and 2 share the '_low' reply, tier 3 uses '_high', and tier 0 uses 'origin'. The
     * appName placeholder is filled in before returning, and callers parse the result as HTML.
     */
    private fun getReplyText(rating: Int): String {

        var replyText = when (getRatingTier(rating)) {
            1 -> this.getConfigString("5_stars_dialog_reply_low")
            2 -> this.getConfigString("5_stars_dialog_reply_low")
            3 -> this.getConfigString("5_stars_dialog_reply_high")
            else -> this.getConfigString("5_stars_dialog_reply_origin")
        }

        replyText = replaceAppName(replyText)
        return replyText
    }

    /**
     * Replaces every literal, case-sensitive 'appName' in the text with the app_name string
     * resource.
     */
    private fun replaceAppName(t: String): String {
        val appName = context.getString(R.string.app_name)
        return t.replace("appName", appName, false)
    }

    /**
     * Runs when the dialog is first shown: removes the title bar, makes the window transparent and
     * full screen, then starts the show animation inherited from MessageDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogView)
        val window = this.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        this.animateShow()
    }


    /**
     * Example bundle for a user who tapped two stars in SHOW_PREV_DIALOG mode: STARS=2,
     * RESULT="CANCEL", TYPE="1". The same bundle goes to Firebase Analytics, the Facebook
     * AppEventsLogger and logcat.
     */
    class DismissClickListener(
        context: Context,
        private val dialog: FiveStarsDialog
    ) : View.OnClickListener {

        private val context: Context

        init {

            this.context = context
        }

        override fun onClick(view: View) {
            val result = DialogResult.CANCEL
            val rating = dialog.rating
            val type = dialog.showMode.flag
            val bundle = Bundle()
            bundle.putInt("STARS", rating)
            bundle.putString("RESULT", result.name)
            bundle.putString("TYPE", type.toString())
            FirebaseAnalytics.getInstance(this.context).logEvent("dialog_five_stars_dismiss", bundle)
            AppEventsLogger.newLogger(this.context).logEvent("dialog_five_stars_dismiss", bundle)
            Log.d("EventLogManager", "log event dialog_five_stars_dismiss, $bundle")
            dialog.animateDismiss()
        }
    }

    /**
     * Ratings 1 and 2 give tier 1, 3 and 4 give tier 2, 5 gives tier 3, and 0 or any other value
     * gives tier 0. Every text, label and image choice in this dialog keys off this tier.
     */
    fun getRatingTier(rating: Int): Int {
        return when (rating) {
            1, 2 -> 1
            3, 4 -> 2
            5 -> 3
            else -> 0
        }
    }

    /**
     * flag is the number logged as TYPE when the dialog is dismissed.
     */
    enum class PrevDialogMode(val flag: Int) {
        NOT_SHOW_PREV_DIALOG(0),
        SHOW_PREV_DIALOG(1)
    }

}
