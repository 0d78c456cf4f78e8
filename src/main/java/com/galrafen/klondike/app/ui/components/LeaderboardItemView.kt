/*
 * Shows one leaderboard row (medal, rank, username, score) and lets the username be edited in
 * place. Assigning item fills the views, and assigning editable shows or hides the edit button and
 * resets the row to display mode. The edit button and the keyboard's editor action both leave edit
 * mode and pass the text to onUsernameChangedListener. setEditing switches focus, cursor,
 * background, soft keyboard and two ConstraintSets captured lazily from rootLayout, and it stores
 * the editing flag that the next button press toggles.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.free.klondike.classic.solitaire.easy.card.game.databinding.LeaderboardItemBinding
import com.galrafen.klondike.app.data.LeaderboardEntry
import com.galrafen.klondike.app.data.LeaderboardFormat
import app.ui.listeners.ResourceIds
import toast.ToastUtils

class LeaderboardItemView
    : FrameLayout {

    // Setting null stores it but leaves the views showing the previous entry. Ranks 1 to 3 get a
    // medal and any other rank clears it. Rank 0 shows the not-available mark, and a null rank
    // shows empty text.
    var item: LeaderboardEntry? = null
    set(value) {
        field = value
        if(value != null) {
            val medal = when(value.rank) {
                1 -> ContextCompat.getDrawable(context, R.drawable.medal_leaderboard_1)
                2 -> ContextCompat.getDrawable(context, R.drawable.medal_leaderboard_2)
                3 -> ContextCompat.getDrawable(context, R.drawable.medal_leaderboard_3)
                else -> null
            }
            medalView.setImageDrawable(medal)
            rankView.text = if(value.rank == 0) {
                context.getText(R.string.not_available_mark)
            } else {
                "" + (value.rank ?: "")
            }
            val score = value.score?.let {scoreValue ->
                when(value.format) {
                    LeaderboardFormat.Points -> scoreValue.toString()
                    // Time scores are treated as milliseconds and shown as
                    // minutes:seconds.hundredths. For example, 83456 gives 1 (83456/60000), 23
                    // (23456/1000) and 45 (8345 % 100), so the text is "1:23.45".
                    LeaderboardFormat.Time -> String.format("%d:%02d.%02d", scoreValue / (60 * 1000), scoreValue % (60 * 1000) / 1000, scoreValue / 10 % 100)
                }
            }
            scoreView.text = score ?: ""
            usernameView.text = Editable.Factory.getInstance().newEditable(value.username)
        }
    }

    // The initializer writes the backing field, so the setter runs only on later assignments, such
    // as the one in the attribute constructor. Each assignment also leaves edit mode, and on the
    // first call this captures the ConstraintSets.
    var editable: Boolean = false
    set(value) {
        editButton.visibility = if(value) View.VISIBLE else View.GONE
        setEditing(false)
        field = value
    }

    private var medalView: ImageView
    private var rankView: TextView
    var usernameView: EditText
    private var scoreView: TextView
    private var editButton: ImageButton
    private var rootLayout: ConstraintLayout

    // Holds the EditText's own background so it can be shown only while editing. init clears it
    // for display mode.
    private lateinit var usernameBackground: Drawable
    private var editSet: ConstraintSet? = null
    private var displaySet: ConstraintSet? = null

    var onUsernameChangedListener: ((String) -> Unit)? = null
    private var editing = false

    init {
        val binding = LeaderboardItemBinding.inflate(LayoutInflater.from(context), this, true)
        medalView = binding.imageLeaderboardMedal
        rankView = binding.textLeaderboardRank
        usernameView = binding.textLeaderboardUsername
        scoreView = binding.textLeaderboardScore
        editButton = binding.buttonEditUsername
        rootLayout = binding.leaderboardItemConstraintLayout
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        usernameBackground = usernameView.background
        usernameView.background = null
        editButton.setOnClickListener(this::onEditButtonClick)
        usernameView.setOnEditorActionListener(this::onEditorAction)
        // Newlines are stripped and input is capped at 32 characters.
        usernameView.filters = arrayOf(
            InputFilter(this::filterNewlines),
            InputFilter.LengthFilter(32)
        )
    }

    constructor(context: Context)
     : super(context)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        // Reads index 0 of ResourceIds.layoutIds as the editable flag, defaulting to false. The
        // init block has already run before this body, so the views exist when the setter fires.
        // The array is recycled even if reading throws.
        val array = context.theme.obtainStyledAttributes(attrs, ResourceIds.layoutIds, 0, 0)
        try {
            val editable = array.getBoolean(0, false)
            this.editable = editable
        } finally {
            array.recycle()
        }
    }

    // Acts only when the action arrives with a KeyEvent; it then leaves edit mode and reports the
    // text. Returning false lets the default action handling continue.
    private fun onEditorAction(view : TextView, actionId : Int, event : KeyEvent?): Boolean {
        if(event != null) {
            setEditing(false)
            onUsernameChangedListener?.invoke(usernameView.text.toString())
        }
        return false
    }

    // Returns null to accept the inserted text as it is. Otherwise it returns the text without
    // newlines, so a pasted "ab\ncd" becomes "abcd", and any spans in it are dropped.
    private fun filterNewlines(source: CharSequence?, start : Int, end : Int, dest : Spanned?, dstart : Int, dend : Int): CharSequence? {
        val sourceText = source?.toString()
        if(sourceText != null && sourceText.contains("\n")) {
            return sourceText.replace("\n", "")
        }
        return null
    }

    // Toggles edit mode. If the name is empty when leaving edit mode, a toast is shown and the row
    // stays in edit mode without calling the listener. Otherwise the listener gets the name before
    // the switch.
    private fun onEditButtonClick(view : View) {
        val coEditing = !editing
        if(!coEditing) {
            val username = usernameView.text.toString()
            if(username.isEmpty()) {
                context?.let {
                    ToastUtils.makeText(it, it.getString(R.string.username_empty), Toast.LENGTH_SHORT).show()
                }
                return
            }
            onUsernameChangedListener?.invoke(username)
        }
        setEditing(coEditing)
    }

    private fun setEditing(editing: Boolean) {
        // editSet is cloned the first time this runs, before this call changes width or
        // background, so it records the layout as it stood at that moment.
        if(editSet == null) {
            val editSet = ConstraintSet()
            editSet.clone(rootLayout)
            this.editSet = editSet
        }
        usernameView.isFocusable = editing
        usernameView.isFocusableInTouchMode = editing
        usernameView.isCursorVisible = editing
        // In a ConstraintLayout a width of 0 means match constraints, so while editing the field
        // stretches between its constraints; in display mode it wraps its text.
        usernameView.layoutParams.width = if(editing) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        usernameView.background = if(editing) usernameBackground else null
        editButton.setImageDrawable(ContextCompat.getDrawable(context, if(editing) R.drawable.ic_ok else R.drawable.ic_edit))
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(editing) {
            editSet?.let { rootLayout.setConstraintSet(it) }
            usernameView.requestFocus()
            inputMethodManager.showSoftInput(usernameView, 0)
        }
        else {
            val currentDisplaySet = displaySet
            if (currentDisplaySet != null) {
                rootLayout.setConstraintSet(currentDisplaySet)
            } else {
                // First time leaving edit mode: remember the current layout as the display layout
                val displaySet = ConstraintSet()
                displaySet.clone(rootLayout)
                this.displaySet = displaySet
            }
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }
        this.editing = editing
    }

}
