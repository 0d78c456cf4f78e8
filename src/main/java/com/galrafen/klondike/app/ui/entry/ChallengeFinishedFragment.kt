/*
 * Shows the end of a challenge as a dialog that cannot be cancelled. It has a win or loss title, a
 * message giving the reason, a two-row table with each player's moves and time, and, on a win, the
 * win count and the entries earned. Callers set the public result fields before the view is
 * created, and onCreateView reads them once to fill the views. It keeps the two table rows and the
 * crown icon in lateinit fields so that a posted task can place the crown after layout. The entry
 * amount comes from the application's helper and a gems multiplier from shared preferences; the
 * only button dismisses the dialog, and onDestroy then runs resultCallback.
 */
package com.galrafen.klondike.app.ui.entry

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.MainApplication
import com.galrafen.klondike.app.UiHelper
import androidx.viewbinding.ViewBindings

class ChallengeFinishedFragment : DialogFragment() {
    /**
     * Decides the title, the background art, which row gets the crown, whether the win group is
     * visible and the fallback message; it is not derived from the two results.
     */
    var win: Boolean = false

    /**
     * These hold zero moves, no time and no surrender until the caller assigns real results.
     */
    var selfResult = ChallengeResult(0, null, false)
    var opponentResult = ChallengeResult(0, null, false)
    var selfLabel: String = ""
    var opponentLabel: String = ""

    var winCount: Int = 0
    var entriesEarned: Int = 0

    var resultCallback: (() -> Unit)? = null

    /**
     * Assigned in onCreateView before the posted task runs; that task reads these fields rather
     * than the local views of the same names.
     */
    lateinit var selfRow: TableRow
    lateinit var opponentRow: TableRow
    lateinit var crownIcon: ImageView

    /**
     * The parcel form is moves as an int, then a flag int (0 for a null time, 1 when a long
     * follows), then surrender as 0 or 1; for example, a time of 9000 writes moves, 1, 9000L and
     * the surrender flag.
     */
    data class ChallengeResult(
            val moves: Int,
            val time: Long?,
            val surrender: Boolean) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(moves)

            time.also {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    dest.writeLong(it)
                }
            }

            dest.writeInt(if (surrender) 1 else 0)
        }

        /**
         * Reads in exactly the order writeToParcel wrote; Kotlin evaluates constructor arguments
         * left to right, so the presence flag is read before the optional long.
         */
        private class ResultCreator : Parcelable.Creator<ChallengeResult> {
            override fun createFromParcel(source: Parcel): ChallengeResult {
                return ChallengeResult(
                        source.readInt(),
                        if (source.readInt() == 0) null else source.readLong(),
                        source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ChallengeResult?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field on the class, where Parcelable lookup
             * expects to find it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ChallengeResult> = ResultCreator()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The fragment's flag is cleared here, and onStart also makes the dialog itself
        // non-cancelable.
        isCancelable = false
        val root = inflater.inflate(R.layout.fragment_challenge_finished, container, false)

        // Looks up a required child view and fails with its resource name when it is absent.
        fun requireChild(id: Int): View {
            val child: View? = ViewBindings.findChildViewById(root, id)
            return child ?: throw NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(id))
        }

        val buttonFinishedReset = requireChild(R.id.buttonFinishedReset) as ImageButton
        val challengeFinishedBackground = requireChild(R.id.challengeFinishedBackground) as ImageView

        val crownIcon = requireChild(R.id.crownIcon) as ImageView
        val imageWarning = requireChild(R.id.imageWarning) as ImageView

        val opponentRow = requireChild(R.id.opponentRow) as TableRow
        // These lookups discard their results but still throw if the view is absent from the
        // layout.
        requireChild(R.id.scoreTable) as TableLayout

        val selfRow = requireChild(R.id.selfRow) as TableRow
        val textFinishedMessage = requireChild(R.id.textFinishedMessage) as TextView
        val textFinishedReset = requireChild(R.id.textFinishedReset) as TextView

        val textFinishedTitle = requireChild(R.id.textFinishedTitle) as TextView
        val textMovesLabel = requireChild(R.id.textMovesLabel) as TextView
        val textOpponentLabel = requireChild(R.id.textOpponentLabel) as TextView
        val textOpponentMoves = requireChild(R.id.textOpponentMoves) as TextView
        val textOpponentTime = requireChild(R.id.textOpponentTime) as TextView
        val textSelfLabel = requireChild(R.id.textSelfLabel) as TextView
        val textSelfMoves = requireChild(R.id.textSelfMoves) as TextView
        val textSelfTime = requireChild(R.id.textSelfTime) as TextView
        val textTimeLabel = requireChild(R.id.textTimeLabel) as TextView
        requireChild(R.id.winCenterGuideline) as Guideline
        val textWinCount = requireChild(R.id.winCountText) as TextView
        val textWinMessage = requireChild(R.id.winEntriesText) as TextView

        requireChild(R.id.winGemIcon) as ImageView

        val winGroup = requireChild(R.id.winGroup) as Group
        val rootLayout = root as ConstraintLayout

        // Formats milliseconds as minutes:seconds.hundredths; 125430 gives 2 minutes, 5 seconds
        // and 43 hundredths, shown as 2:05.43, and minutes never roll over into hours. A null time
        // shows the not-available string, or an empty string if the fragment is no longer added.
        val formatTime = { time: Long? ->
            time?.let { timeLong ->
                // minutes:seconds.hundredths
                String.format(
                        "%d:%02d.%02d",
                        timeLong / 60000,
                        timeLong % 60000 / 1000,
                        timeLong / 10 % 100
                )
            }.let {
                it ?: if (isAdded) getString(R.string.not_available_mark) else ""
            }
        }

        textFinishedTitle.text = UiHelper.getStringSafe(this,
                if (win) R.string.win_title else R.string.loss_title)
        // Surrender takes priority over speed: a self surrender is reported even if the opponent
        // also surrendered, and the faster messages appear only when neither side surrendered.
        textFinishedMessage.text = UiHelper.getStringSafe(this,
                when {
                    selfResult.surrender -> R.string.self_surrender
                    opponentResult.surrender -> R.string.opponent_surrender
                    win -> R.string.self_faster
                    else -> R.string.opponent_faster
                })

        textSelfLabel.text = selfLabel
        textOpponentLabel.text = opponentLabel

        textSelfMoves.text = selfResult.moves.toString()
        textSelfTime.text = formatTime(selfResult.time)

        textOpponentMoves.text = opponentResult.moves.toString()
        textOpponentTime.text = formatTime(opponentResult.time)

        buttonFinishedReset.setOnClickListener { dismiss() }

        winGroup.apply {
            visibility = if (win) View.VISIBLE else View.GONE
        }

        textWinCount.text = UiHelper.getFormattedStringSafe(this,
                R.string.wins_mark, winCount)

        // The entries shown are the result of calcEntryAmount with a false flag, not the raw
        // entriesEarned value.
        textWinMessage.text = UiHelper.getFormattedStringSafe(this,
                R.string.entry_earned,
                (root.context.applicationContext as MainApplication)
                        .getGcHelper()
                        .calcEntryAmount(entriesEarned, false))

        val gameCenterPref = root.context.getSharedPreferences("GameCenterRelated",
                Context.MODE_PRIVATE)
        // Defaults to 1 when nothing is stored, and is clamped to 0..1, so a stored 1.5 becomes 1
        // and -0.2 becomes 0.
        val gemsMultiplier = gameCenterPref.getFloat("GemsMultiplier", 1f)
                .let {
                    when {
                        0 > it -> 0f
                        1 < it -> 1f
                        else -> it
                    }
                }

        imageWarning.apply {
            // The warning appears only on a win with a multiplier below 1, such as 0.5; nothing
            // here hides it, so in every other case it keeps its visibility from the layout.
            if (1f > gemsMultiplier && win) {
                visibility = View.VISIBLE
            }
        }

        this.selfRow = selfRow
        this.opponentRow = opponentRow
        this.crownIcon = crownIcon

        val backgroundDrawableId = if (win) R.drawable.background_win
        else R.drawable.background_lose
        val backgroundTextDrawableId = if (win) R.drawable.background_win_text
        else R.drawable.background_lose_text

        // When the layout hides the title view, the text artwork is drawn as the image over the
        // plain background; otherwise only the background is set and the title view shows the
        // text.
        if (View.GONE == textFinishedTitle.visibility) {
            challengeFinishedBackground.apply {
                setBackgroundResource(backgroundDrawableId)
                setImageResource(backgroundTextDrawableId)
            }
        } else {
            challengeFinishedBackground.setImageResource(backgroundDrawableId)
        }

        // Posting delays the work until after the first layout pass, when getLocationInWindow and
        // height return measured values.
        rootLayout.post {
            // Moves the crown next to the winner's row once the layout is measured.
            val winnerRow = if (win) this.selfRow else this.opponentRow
            val rowLocation = IntArray(2)
            val crownLocation = IntArray(2)
            winnerRow.getLocationInWindow(rowLocation)
            this.crownIcon.getLocationInWindow(crownLocation)
            // The shift is the row's top plus half the height difference, minus the crown's top;
            // with the row at y 400, row height 100, crown height 40 and the crown at y 200, it
            // adds 400 + 30 - 200 = 230, centring the crown on the row.
            this.crownIcon.translationY +=
                    (rowLocation[1] + (winnerRow.height - this.crownIcon.height) / 2 - crownLocation[1]).toFloat()
        }

        return rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base cleanup on every destruction, not only after the button's dismiss.
        resultCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()

        dialog?.apply {
            // The dialog cannot be cancelled, and no dimming is applied behind it; the transparent
            // background leaves the layout's artwork as the only visible frame.
            setCancelable(false)
            window?.apply {
                setDimAmount(0f)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
