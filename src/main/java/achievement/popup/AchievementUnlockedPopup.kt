/*
 * Shows achievement unlocks as a banner in a non-touchable popup anchored near the top of the
 * activity. The constructor inflates the layout and binds its three views, and showPopup creates
 * the window and starts a display loop on the main dispatcher. That loop takes achievements from
 * unlockChannel in the order they were sent. It waits while the externally set ready flag is
 * false, shows one name at a time, and swaps names without hiding the banner while more are
 * queued. Achievements are only shown once showPopup has run.
 */
package achievement.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.free.klondike.classic.solitaire.easy.card.game.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import achievement.Achievement
import com.free.klondike.classic.solitaire.easy.card.game.databinding.PopupAchievementsBinding

/**
 * Popup for achievement unlocked
 */
class AchievementUnlockedPopup(activity: Activity) : BasePopup(activity) {
    private val binding: PopupAchievementsBinding
    private val messageLayout: ConstraintLayout
    private val unlockedText: TextView
    private val nameText: TextView
    /**
     * Unlimited capacity means send never suspends, so unlocks sent during a display wait in order
     * instead of blocking their senders.
     */
    val unlockChannel = Channel<Achievement>(Channel.UNLIMITED)
    private lateinit var popup: PopupWindow
    /**
     * Null until showPopup has assigned the lateinit field, so callers can check for the window
     * without an exception.
     */
    val popupWindow: PopupWindow? get() = if (::popup.isInitialized) popup else null
    /**
     * While false, the loop re-checks every 500 ms before showing the next received achievement.
     */
    var ready = true

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_achievements, null, false)
        // Each lookup throws with the resource name if the layout lacks that view, so a mismatched
        // layout fails when the popup is constructed.
        val layout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.achievementUnlockedMessage)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.achievementUnlockedMessage)
            )
        val nameView = ViewBindings.findChildViewById<TextView>(view, R.id.textAchievementName)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.textAchievementName)
            )
        val unlockedView = ViewBindings.findChildViewById<TextView>(view, R.id.textAchievmentUnlocked)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.textAchievmentUnlocked)
            )
        // Casting the inflated root assumes popup_achievements has a ConstraintLayout as its root;
        // any other root throws ClassCastException here.
        binding = PopupAchievementsBinding(view as ConstraintLayout, layout, nameView, unlockedView)
        messageLayout = binding.achievementUnlockedMessage
        unlockedText =
            binding.textAchievmentUnlocked
        nameText = binding.textAchievementName
    }

    override fun showPopup() {
        // The last argument makes the window non-focusable, and with isTouchable off below,
        // touches reach the activity underneath.
        popup = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        popup.isTouchable = false
        popup.isClippingEnabled = false
        // The vertical offset is 96 dp in pixels, for example 192 px at density 2.0.
        popup.showAtLocation(
            binding.root,
            Gravity.TOP,
            0,
            (activity.resources.displayMetrics.density * 96).toInt()
        )
        // Views are changed directly inside the loop, so it must run on the main thread.
        scope.launch(Dispatchers.Main) {
            displayLoop()
        }
    } 

    private suspend fun displayLoop() {
        // The loop has no exit and ends only when its coroutine is cancelled.
        while (true) {
            //suspend until a queued unlocked achievement is received
            var achievement = unlockChannel.receive()
            //keep suspending until the UI is ready for presenting another achievement
            while (!ready) {
                delay(500L)
            }
            messageLayout.visibility = View.VISIBLE
            //wait for UI update
            suspendCoroutine<Unit> { cont ->
                binding.root.post {
                    cont.resume(Unit)
                }
            }
            //unhide UI
            unlockedText.visibility = View.VISIBLE
            nameText.visibility = View.VISIBLE
            nameText.text = activity.getString(achievement.achievementName)
            //keep the achievement on screen for a while
            delay(2500L)
            //if more unlocked achievements while displaying this one then switch without hiding the popup
            var next = unlockChannel.tryReceive().getOrNull()
            while (next != null) {
                achievement = next
                //hide the old name before showing the next one
                nameText.visibility = View.GONE
                //wait for UI update
                suspendCoroutine<Unit> { cont ->
                    binding.root.post {
                        cont.resume(Unit)
                    }
                }
                nameText.visibility = View.VISIBLE
                nameText.text = activity.getString(achievement.achievementName)
                //keep the achievement on screen for a while
                delay(2500L)
                //try again
                next = unlockChannel.tryReceive().getOrNull()
            }
            unlockedText.visibility = View.GONE
            nameText.visibility = View.GONE
            // The texts hide first, and 400 ms later the container becomes INVISIBLE, which keeps
            // its layout space unlike GONE.
            delay(400L)
            messageLayout.visibility = View.INVISIBLE
        }
    }
}
