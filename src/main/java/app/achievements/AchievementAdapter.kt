package app.achievements

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import achievement.Achievements as Achievement
import app.ui.listeners.DispatchClickListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.MainApplication
import databinding.AchievementRowBinding

/**
 * Each view holder gets onClick; list updates are diffed with AchievementDiffCallback.
 */
class AchievementAdapter(val onClick : (AchievementAdapter.AchievementViewHolder, Achievement) -> Unit) : ListAdapter<Achievement, RecyclerView.ViewHolder>(
    AchievementDiffCallback
) {

    class AchievementViewHolder(
        val binding: AchievementRowBinding,
        val onClick : (AchievementViewHolder, Achievement) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            const val ITEM_TYPE : Int = 0
        }

        /**
         * Reassigned on every bind, so it holds the achievement currently shown by this reused
         * holder.
         */
        var item: Achievement? = null
        val context : Context = binding.root.context
        val title : TextView = binding.achievementTitle
        val description : TextView = binding.achievementDescription
        val entryCount : TextView = binding.achievementEntryCount
        val collectButton : Button = binding.buttonCollectAchievement

        init {
            // Set once per holder, not per bind; the listener receives the holder, so the clicked
            // achievement must be read from item when the click happens.
            collectButton.setOnClickListener(DispatchClickListener(this))
        }
    }

    /**
     * Returns a new [RecyclerView.ViewHolder]. Called by the RecyclerView when it needs a new view holder to represent an item.
     *
     *
     * The new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be reused to display different items in the
     * data set, it is a good idea to cache references to sub views of the View to avoid unnecessary
     * [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    @SuppressLint("SetTextI18n")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.achievement_row, parent, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.achievementDescription
        // Views are looked up one after another; missingId always names the first one not found,
        // so the exception reports exactly that view.
        val achievementDescription = ViewBindings.findChildViewById<TextView>(view, R.id.achievementDescription)
        if (achievementDescription != null) {
            missingId = R.id.achievementEntryCount
            val achievementEntryCount = ViewBindings.findChildViewById<TextView>(view, R.id.achievementEntryCount)
            if (achievementEntryCount != null) {
                missingId = R.id.achievementRowIconGem
                val achievementRowIconGem = ViewBindings.findChildViewById<ImageView>(view, R.id.achievementRowIconGem)
                if (achievementRowIconGem != null) {
                    missingId = R.id.achievementTitle
                    val achievementTitle = ViewBindings.findChildViewById<TextView>(view, R.id.achievementTitle)
                    if (achievementTitle != null) {
                        missingId = R.id.buttonCollectAchievement
                        val buttonCollectAchievement = ViewBindings.findChildViewById<Button>(view, R.id.buttonCollectAchievement)
                        if (buttonCollectAchievement != null) {
                            missingId = R.id.imageWarning
                            val imageWarning = ViewBindings.findChildViewById<ImageFilterView>(view, R.id.imageWarning)
                            if (imageWarning != null) {
                                // The layout root must be a CardView, otherwise this cast throws
                                // ClassCastException.
                                val binding = AchievementRowBinding(view as CardView, achievementDescription, achievementEntryCount,
                                    achievementRowIconGem, achievementTitle, buttonCollectAchievement, imageWarning)
                                return AchievementViewHolder(binding, onClick)
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required child view is missing from the layout.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [RecyclerView.ViewHolder].[RecyclerView.ViewHolder.itemView] to reflect
     * the item at the given position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [RecyclerView.ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // There is a single view type, so every holder is an AchievementViewHolder.
        val achievementViewHolder = holder as AchievementViewHolder
        val item = getItem(position)
        achievementViewHolder.item = item
        // A locked hidden achievement shows a placeholder description and hides its title.
        if (item.state == Achievement.AchievementState.LOCKED && item.config.hidden) {
            achievementViewHolder.description.text = achievementViewHolder.context.getString(R.string.hidden_achievement)
            achievementViewHolder.title.visibility = View.GONE
        } else {
            achievementViewHolder.description.text = achievementViewHolder.context.getString(item.config.description)
            achievementViewHolder.title.text = achievementViewHolder.context.getString(item.config.title)
            // Visibility is restored explicitly because a reused holder may have been showing a
            // hidden achievement.
            achievementViewHolder.title.visibility = View.VISIBLE
        }
        val numberOfGems = (achievementViewHolder.context.applicationContext as MainApplication).getGcHelper().calcEntryAmount(item.config.entries, false)
        val sharedPreferences = achievementViewHolder.context.getSharedPreferences("GameCenterRelated", Context.MODE_PRIVATE)
        // The stored multiplier defaults to 1 and is clamped to 0..1, e.g. 1.5 becomes 1 and -0.2
        // becomes 0.
        var gemsMultiplier = sharedPreferences.getFloat("GemsMultiplier", 1f)
        gemsMultiplier = if (gemsMultiplier < 0) 0f else gemsMultiplier
        gemsMultiplier = if (gemsMultiplier > 1) 1f else gemsMultiplier

        // Both branches set text, color and icon visibility, so a reused holder never keeps the
        // red text or warning icon from its previous item.
        if (gemsMultiplier < 1f) {
            achievementViewHolder.entryCount.text = achievementViewHolder.context.getString(R.string.entry_earned, numberOfGems)
            achievementViewHolder.entryCount.setTextColor(Color.parseColor("#FF2324"))
            achievementViewHolder.binding.imageWarning.visibility = View.VISIBLE
        } else {
            achievementViewHolder.entryCount.text = achievementViewHolder.context.getString(R.string.entry_earned, numberOfGems)
            achievementViewHolder.entryCount.setTextColor(achievementViewHolder.context.resources.getColor(R.color.gray_600))
            achievementViewHolder.binding.imageWarning.visibility = View.GONE
        }

        // Every state sets visibility: can-collect and locked keep the button visible, with locked
        // disabled; collected hides it.
        when (item.state) {
            Achievement.AchievementState.UNLOCKED -> {
                achievementViewHolder.collectButton.isEnabled = true
                achievementViewHolder.collectButton.visibility = View.VISIBLE
            }
            Achievement.AchievementState.LOCKED -> {
                achievementViewHolder.collectButton.isEnabled = false
                achievementViewHolder.collectButton.visibility = View.VISIBLE
            }
            // isEnabled is left as is here; the button is hidden and the next bind sets it again.
            Achievement.AchievementState.COLLECTED -> achievementViewHolder.collectButton.visibility = View.GONE
        }
    }
}
