/*
 * Builds the field-settings dialog: it inflates a layout, checks that each required view exists,
 * and shows the current card, background, sound and mirror choices read from an optional
 * SettingsStore. Each thumbnail gets a FieldClickListener, and the close button, sound toggle and
 * mirror switch get their own listeners; every one of them is handed this dialog. When the dialog
 * opens, the values it starts from are copied into the saved* fields. onDestroy compares those
 * with the selected* fields and the store, then logs analytics events and may unlock an
 * achievement, so the saved* fields must be set before the dialog is destroyed.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import achievement.Achievement
import app.ui.listeners.ClickActionListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.ui.activities.GameActivity

class FieldSettingsDialog : DialogFragment() {
    /**
     * Index of the chosen card thumbnail. It is public, and the listeners are handed this dialog.
     * onDestroy compares it with savedCardIndex to decide whether the card changed.
     */
    var selectedCardIndex: Int = 0
    /**
     * Index of the chosen background thumbnail. It defaults to 1, the same fallback onCreateDialog
     * uses when there is no store.
     */
    var selectedBackgroundIndex: Int = 1
    /**
     * Sound state when the dialog opened. onDestroy compares it with the store's current isSoundOn
     * to log a sound_on or sound_off event.
     */
    var savedSoundEnabled = false

    // values shown when the dialog was opened
    var savedCardIndex: Int = 0
    /**
     * Together with savedCardIndex, this is the baseline for change detection in onDestroy. Both
     * are copied from the selected* values in onCreateDialog.
     */
    var savedBackgroundIndex: Int = 1

    /**
     * Source and target of the settings. It must be assigned before onCreateDialog runs, or every
     * value falls back to its default: sound on, mirror off, card 0, background 1. When it is
     * null, no analytics are logged.
     */
    var game: SettingsStore? = null

    /**
     * Each view lookup is nested inside the one before it. A missing view throws a
     * NullPointerException that names its resource ID, and the innermost block is reached only
     * when every view is present.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view =
            LayoutInflater.from(this.context)
                .inflate(R.layout.fragment_field_settings, null, false)
        // The lookups run in a fixed order, so when several views are missing, the first one in
        // that order is the one reported.
        val backgroundFieldSettings = view.findViewById<ImageView>(R.id.backgroundFieldSettings)
        if (backgroundFieldSettings != null) {
            val backgroundImage1 = view.findViewById<ImageView>(R.id.backgroundImage1)
            if (backgroundImage1 != null) {
                val backgroundImage2 = view.findViewById<ImageView>(R.id.backgroundImage2)
                if (backgroundImage2 != null) {
                    val backgroundImage3 = view.findViewById<ImageView>(R.id.backgroundImage3)
                    if (backgroundImage3 != null) {
                        val backgroundImage4 = view.findViewById<ImageView>(R.id.backgroundImage4)
                        if (backgroundImage4 != null) {
                            val backgroundImage5 = view.findViewById<ImageView>(R.id.backgroundImage5)
                            if (backgroundImage5 != null) {
                                val backgroundImage6 = view.findViewById<ImageView>(R.id.backgroundImage6)
                                if (backgroundImage6 != null) {
                                    val btnClose = view.findViewById<ImageButton>(R.id.buttonClose)
                                    if (btnClose != null) {
                                        val cardImage1 = view.findViewById<ImageView>(R.id.cardImage1)
                                        if (cardImage1 != null) {
                                            val cardImage2 = view.findViewById<ImageView>(R.id.cardImage2)
                                            if (cardImage2 != null) {
                                                val cardImage3 = view.findViewById<ImageView>(R.id.cardImage3)
                                                if (cardImage3 != null) {
                                                    val cardImage4 = view.findViewById<ImageView>(R.id.cardImage4)
                                                    if (cardImage4 != null) {
                                                        val cardImage5 = view.findViewById<ImageView>(R.id.cardImage5)
                                                        if (cardImage5 != null) {
                                                            val switchFieldMirror = view.findViewById<SwitchCompat>(R.id.switchMirrorMode)
                                                            if (switchFieldMirror != null) {
                                                                // The three labels are only checked for presence.
                                                                // They are not kept or changed.
                                                                view.findViewById<TextView>(R.id.textBackgroundLabel) ?:
                                                                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.textBackgroundLabel)))
                                                                view.findViewById<TextView>(R.id.textCardLabel) ?:
                                                                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.textCardLabel)))
                                                                view.findViewById<TextView>(R.id.textCloseLabel) ?:
                                                                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.textCloseLabel)))
                                                                val toggleSound = view.findViewById<ToggleButton>(R.id.toggleSound)
                                                                if (toggleSound != null) {
                                                                    // The root of the inflated layout must be a
                                                                    // ConstraintLayout, or this cast throws
                                                                    // ClassCastException.
                                                                    val root = view as ConstraintLayout
                                                                    // The position in this list is the index stored in
                                                                    // selectedCardIndex, so a stored cardIndex must fall
                                                                    // in 0..4. Any other value throws
                                                                    // IndexOutOfBoundsException on the border line
                                                                    // below.
                                                                    val cardImages =
                                                                        listOf(
                                                                            cardImage1,
                                                                            cardImage2,
                                                                            cardImage3,
                                                                            cardImage4,
                                                                            cardImage5
                                                                        )
                                                                    // Background positions run from 0 to 5, so a stored
                                                                    // backgroundIndex outside that range throws when its
                                                                    // border is drawn.
                                                                    val backgroundImages =
                                                                        listOf(
                                                                            backgroundImage1,
                                                                            backgroundImage2, backgroundImage3, backgroundImage4, backgroundImage5,
                                                                            backgroundImage6
                                                                        )

                                                                    btnClose.setOnClickListener(ClickActionListener(this))
                                                                    // The initial state is set before the listener is
                                                                    // attached, so opening the dialog does not trigger
                                                                    // the listener.
                                                                    toggleSound.isChecked =
                                                                        game?.isSoundOn ?: true
                                                                    toggleSound.setOnCheckedChangeListener(SoundToggleListener(this))
                                                                    // Mirror mode counts as on only when the store
                                                                    // exists and reports true. A null store leaves the
                                                                    // switch off.
                                                                    switchFieldMirror.isChecked =
                                                                        game?.isMirrorMode == true
                                                                    switchFieldMirror.setOnCheckedChangeListener(MirrorSwitchListener(this))

                                                                    // These reads fill the selected and saved copies
                                                                    // from the same store values, so right after opening
                                                                    // both pairs are equal and onDestroy sees no change
                                                                    // until something rewrites a selected value.
                                                                    selectedCardIndex = game?.cardIndex ?: 0
                                                                    selectedBackgroundIndex = game?.backgroundIndex ?: 1
                                                                    savedSoundEnabled = game?.isSoundOn ?: true
                                                                    savedCardIndex = selectedCardIndex
                                                                    savedBackgroundIndex = selectedBackgroundIndex

                                                                    // The border marks the current choice.
                                                                    // savedCardIndex equals selectedCardIndex at this
                                                                    // point, so either one selects the same thumbnail.
                                                                    cardImages[savedCardIndex].setBackgroundResource(R.drawable.border)
                                                                    backgroundImages[selectedBackgroundIndex].setBackgroundResource(R.drawable.border)

                                                                    // The last argument is 0 for every card thumbnail
                                                                    // and 1 for every background thumbnail. The index
                                                                    // passes each thumbnail's own position in its list.
                                                                    cardImages.forEachIndexed { index, view ->
                                                                        view.setOnClickListener(
                                                                            FieldClickListener(cardImages, this, index, 0)
                                                                        )
                                                                    }
                                                                    backgroundImages.forEachIndexed { index, view ->
                                                                        view.setOnClickListener(
                                                                            FieldClickListener(backgroundImages, this, index, 1)
                                                                        )
                                                                    }

                                                                    // The open event is logged only when both the store
                                                                    // and its analytics are present.
                                                                    game?.analytics?.logEvent("open_field_settings", Bundle())
                                                                    // The layout becomes the dialog's whole content. The
                                                                    // transparent window background lets the layout's
                                                                    // own background and corners show instead of the
                                                                    // default dialog frame.
                                                                    return AlertDialog.Builder(context)
                                                                        .setView(root)
                                                                        .create()
                                                                        .apply {
                                                                            window?.setBackgroundDrawable(
                                                                                ColorDrawable(Color.TRANSPARENT)
                                                                            )
                                                                        }
                                                                }
                                                                // These throws run only when the matching lookup
                                                                // above returned null. Each one names the view that
                                                                // failed, innermost first.
                                                                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.toggleSound)))
                                                            }
                                                            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.switchMirrorMode)))
                                                        }
                                                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.cardImage5)))
                                                    }
                                                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.cardImage4)))
                                                }
                                                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.cardImage3)))
                                            }
                                            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.cardImage2)))
                                        }
                                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.cardImage1)))
                                    }
                                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.buttonClose)))
                                }
                                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundImage6)))
                            }
                            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundImage5)))
                        }
                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundImage4)))
                    }
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundImage3)))
                }
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundImage2)))
            }
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundImage1)))
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.backgroundFieldSettings)))
    }

    /**
     * Runs once the fragment is being destroyed, and does nothing when no store is set.
     */
    override fun onDestroy() {
        // Example: a dialog opened with card 2 and closed with selectedCardIndex still 2 logs no
        // change_card event.
        val isCardChanged = selectedCardIndex != savedCardIndex
        val isBackgroundChanged = selectedBackgroundIndex != savedBackgroundIndex
        // The achievement is unlocked only when the store is a GameActivity and at least one of
        // the card or background changed. A change to sound alone never unlocks it.
        game?.also { settings ->
            (settings as? GameActivity)?.takeIf { isCardChanged || isBackgroundChanged }?.unlockAchievement(Achievement.CHANGE_UI)
            val analytics = settings.analytics
            if (isCardChanged) {
                Bundle().apply {
                    // The id reads the store's value rather than selectedCardIndex, e.g. "card_3"
                    // when cardIndex is 3.
                    putString("item_id", "card_${settings.cardIndex}")
                }.let { bundle ->
                    analytics.logEvent("change_card", bundle)
                }
            }
            // Like the card event, the item id comes from the store's backgroundIndex, for example
            // background_4.
            if (isBackgroundChanged) {
                Bundle().apply {
                    putString("item_id", "background_${settings.backgroundIndex}")
                }.let { bundle ->
                    analytics.logEvent("change_background", bundle)
                }
            }
            // The sound event depends on the store's current value rather than on a field of this
            // dialog. Example: opened with sound on and closed with the store off logs sound_off.
            if (savedSoundEnabled != settings.isSoundOn) {
                (if (settings.isSoundOn) "sound_on" else "sound_off").let {
                    analytics.logEvent(it, Bundle())
                }
            }
        }
        // The superclass call comes last, so all logging finishes before the fragment's own
        // teardown.
        super.onDestroy()
    }

    companion object {
        @JvmField
        val NO_VALUE = 0
    }
}
