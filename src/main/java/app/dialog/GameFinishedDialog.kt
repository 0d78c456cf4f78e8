package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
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
import app.callbacks.BaseActivityWithPopups
import app.ui.listeners.DispatchClickListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.UiHelper

/**
 * This is a controller class for a game-complete [AlertDialog].
 * <p>
 * The purpose of this class is to manage the game-complete dialog.
 *
 */
class GameFinishedDialog : DialogFragment() {
    /** Optional callback invoked when this dialog is destroyed.  */
    var disposable: (() -> Unit)? = null

    /**
     * `true` if new moves record was reached
     */
    var newMovesRecord = false
    /**
     * `true` if new time record was reached
     */
    var newTimeRecord = false

    /** The total number of moves made. */
    var moves = DEFAULT_INT

    /** The time value shown in the time text-field. */
    var elapsedTime = DEFAULT_INT.toLong()

    /** `true` if the rewarded-ad for doubling the entries is ready to be shown. */
    var doubleRewardAvailable = false

    /** Number of entries earned for the finished game. */
    var entryCount = DEFAULT_INT

    /**
     * Builds the dialog view. Each view looked up below must be in the layout, or a
     * NullPointerException naming the missing resource is thrown. The reward views are shown only
     * when doubleRewardAvailable is set and entryCount is above zero.
     */
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        // Both the fragment and the builder are marked non-cancelable, so back presses and outside
        // touches cannot close the dialog.
        setCancelable( false )

        //inflate necessary variables
        val view: ConstraintLayout = (LayoutInflater.from( requireContext() ).inflate( R.layout.fragment_game_finished, null, false ) as ConstraintLayout)

        //fail if a required view is absent from the layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        //look up views
        val doubleButton: ImageButton = view.findViewById<ImageButton>(R.id.buttonDoubleEntry) ?: missingView(R.id.buttonDoubleEntry)
        val resetButton: ImageButton = view.findViewById<ImageButton>(R.id.buttonFinishedReset) ?: missingView(R.id.buttonFinishedReset)
        // These views are only checked for presence and not kept, so a layout without them fails
        // here rather than later.
        view.findViewById<ImageView>(R.id.finishedBackground) ?: missingView(R.id.finishedBackground)
        val adIcon: ImageView = view.findViewById<ImageView>(R.id.imageDoubleRewardAd) ?: missingView(R.id.imageDoubleRewardAd)
        val adIconGem: ImageView = view.findViewById<ImageView>(R.id.imageGameFinishedGem) ?: missingView(R.id.imageGameFinishedGem)
        val warningIcon: ImageView = view.findViewById<ImageView>(R.id.imageWarning) ?: missingView(R.id.imageWarning)
        val doubleButtonText: TextView = view.findViewById<TextView>(R.id.textDoubleEntry) ?: missingView(R.id.textDoubleEntry)
        view.findViewById<TextView>(R.id.textFinishedReset) ?: missingView(R.id.textFinishedReset)
        val entryText: TextView = view.findViewById<TextView>(R.id.textGameFinishedEntry) ?: missingView(R.id.textGameFinishedEntry)
        val moveText: TextView = view.findViewById<TextView>(R.id.textMoves) ?: missingView(R.id.textMoves)
        view.findViewById<TextView>(R.id.textMovesLabel) ?: missingView(R.id.textMovesLabel)
        val newRecordTextMoves: TextView = view.findViewById<TextView>(R.id.textMovesNewRecord) ?: missingView(R.id.textMovesNewRecord)
        val timeText: TextView = view.findViewById<TextView>(R.id.textTime) ?: missingView(R.id.textTime)
        view.findViewById<TextView>(R.id.textTimeLabel) ?: missingView(R.id.textTimeLabel)
        val newRecordTextTime: TextView = view.findViewById<TextView>(R.id.textTimeNewRecord) ?: missingView(R.id.textTimeNewRecord)

        //inflate necessary variables
        val timeString = UiHelper.formatMinutesSecondsCentis( elapsedTime )
        // Throws ClassCastException if the hosting activity is not a BaseActivityWithPopups.
        val activity = requireActivity() as BaseActivityWithPopups
        val gcHelper = (activity.application as MainApplication).getGcHelper()

        //write moves into text-field
        moveText.text = (moves.toString())
        //write time into text-field
        timeText.text = (timeString)

        //make resetButton perform as expected
        resetButton.setOnClickListener( DispatchClickListener( this ) )

        //indicate if new moves record was reached
        newRecordTextMoves.visibility = if (newMovesRecord) View.VISIBLE else View.GONE

        //indicate if new time record was reached
        newRecordTextTime.visibility = if (newTimeRecord) View.VISIBLE else View.GONE

        //inflate reward related views
        val rewardViews: List<View> = listOf( doubleButton, adIcon, doubleButtonText )

        //set the number of tickets player reaped the reward with.
        entryText.text = (UiHelper.getFormattedStringSafe(this, R.string.entry_earned, entryCount))

        //inflate booster settings
        val boosterSharedPrefs = view.context.getSharedPreferences( "GameCenterRelated", Context.MODE_PRIVATE )
        // A missing key reads as 1, which means no booster is active.
        var boosterMultiplier = boosterSharedPrefs.getFloat( "GemsMultiplier", 1f )

        //apply bounds
        boosterMultiplier = when {
            // Clamps the multiplier to the range 0 to 1. For example, 1.5 becomes 1 and -0.2
            // becomes 0.
            boosterMultiplier < 0f -> 0f
            boosterMultiplier > 1f -> 1f
            else -> boosterMultiplier
        }

        //show warning-icon only if booster is present
        warningIcon.visibility = when {
            // Any multiplier below 1 shows the warning, including a multiplier of 0.
            boosterMultiplier < 1f -> View.VISIBLE
            else -> View.GONE
        }

        //figure out if gem icon should be shown
        when {
            //if no tickets received
            entryCount <= 0 -> {
                //remove gem icon
                adIconGem.visibility = View.GONE

                //set appropriate text
                entryText.text = (UiHelper.getStringSafe(this, R.string.text_no_ticket_no_gem))
            }
        }

        //define behavior in case button is clicked
        doubleButton.setOnClickListener( DoubleEntryClickListener(activity, gcHelper, this, entryText, rewardViews) )

        //show/hide rewards options
        rewardViews.forEach {
            // With no entries, the reward views stay hidden even if the ad is ready. In that case
            // the no-ticket text set above replaces the earned-entries text.
            it.visibility = when {
                //if ready and has entry, show button
                doubleRewardAvailable && entryCount > 0 -> View.VISIBLE
                else -> View.GONE
            }
        }

        //create alert-dialog builder
        return AlertDialog.Builder( requireContext() ).apply {
            //bind current context and relevant view
            setView( view )

            //make un-dismissable
            setCancelable( false )
        }.create().apply {
            //no dimmer
            window?.setDimAmount(0f)

            //no background
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Invokes the optional [disposable] callback once this dialog is destroyed.
     */
    override fun onDestroy() {
        //continue execution
        super.onDestroy()

        //execute callback
        disposable?.invoke()
    }

    /**
     * Unset fields fall back to 0, so the dialog shows 0 moves, a zero time and the no-ticket
     * text.
     */
    companion object {
        const val DEFAULT_INT = 0
    }
}
