/*
 * Builds the earn-entry overlay view once in the constructor and checks that its four required
 * child views exist. showPopup places that view in a full-screen, non-focusable, non-touchable
 * PopupWindow at the top-left of the host with the indicator hidden. The indicator, text and
 * animatorSet are exposed for other code to animate. PopupFadeOutListener hides the indicator
 * again and clears animatorSet when a fade ends.
 */
package achievement.popup

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.free.klondike.classic.solitaire.easy.card.game.R
import databinding.PopupEarnEntryBinding

class EarnEntryPopup(private val hostActivity: Activity) : BasePopup(hostActivity) {

    private lateinit var popup: PopupWindow
    /**
     * Null until showPopup has run at least once; after that, the latest window created.
     */
    val popupWindow: PopupWindow? get() = if (::popup.isInitialized) popup else null

    private val binding: PopupEarnEntryBinding
    val earnEntryIndicator: ConstraintLayout
    val textEntry: TextView

    var animatorSet: AnimatorSet? = null

    init {
        val inflater = hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with no parent, so the root gets no layout params from a container; the
        // PopupWindow sizes it instead.
        val view = inflater.inflate(R.layout.popup_earn_entry, null, false)

        // each required child view must exist, else the first missing one is reported
        earnEntryIndicator = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.earnEntryIndicator)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.earnEntryIndicator))
        val iconEarnEntry = ViewBindings.findChildViewById<ImageView>(view, R.id.iconEarnEntry)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iconEarnEntry))
        val iconWarning = ViewBindings.findChildViewById<ImageView>(view, R.id.iconWarning)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iconWarning))
        textEntry = ViewBindings.findChildViewById<TextView>(view, R.id.textEarnEntry)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textEarnEntry))

        binding = PopupEarnEntryBinding(
            view as ConstraintLayout,
            earnEntryIndicator,
            iconEarnEntry,
            iconWarning,
            textEntry
        )
    }

    override fun showPopup() {
        val window = PopupWindow(binding.root, MATCH_PARENT, MATCH_PARENT, false)
        // Lets the popup extend past the screen edges instead of being kept inside them.
        window.isClippingEnabled = false
        popup = window

        // Touches pass through to the activity window below.
        window.isTouchable = false
        window.showAtLocation(binding.root, Gravity.TOP or Gravity.START, 0, 0)

        earnEntryIndicator.visibility = View.GONE
    }
}
