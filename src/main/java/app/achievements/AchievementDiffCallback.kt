package app.achievements

import achievement.Achievements as Achievement
import androidx.recyclerview.widget.DiffUtil

/**
 * Both checks compare with equals, so an achievement counts as the same item only when it is fully
 * equal.
 */
object AchievementDiffCallback: DiffUtil.ItemCallback<Achievement>() {

    /**
     * Called to check whether two objects represent the same item.
     *
     * For example, if your items have unique ids, this method should check their id equality.
     *
     *
     * Note: `null` items in the list are assumed to be the same as another `null`
     * item and are assumed to not be the same as a non-`null` item. This callback will
     * not be invoked for either of those cases.
     *
     * @param oldItem The item in the old list.
     * @param newItem The item in the new list.
     * @return True if the two items represent the same object or false if they are different.
     */
    override fun areItemsTheSame(oldItem: Achievement, newItem: Achievement): Boolean {
        // Because identity is full equality, an achievement with any changed field is treated as
        // removed and re-added, not changed in place.
        return oldItem == newItem
    }

    /**
     * Called to check whether two items that are [.areItemsTheSame(Object, Object)]
     * represent the same data.
     *
     *
     * This method to check equality instead of [Object.equals] so that you can
     * change the data of the item and still return `false` if you decide it is not
     * equal, which will result in a different animation depending on the ItemAnimator.
     *
     *
     * This method is called only if [.areItemsTheSame] returns `true` for
     * these items.
     *
     * Similar to [Object.equals], this method may optionally return `true` when
     * the objects are the same ([Object.equals] can always return true if both references
     * are to the same object). If your [Object.equals]  method is properly implemented, you
     * can call it by default.
     *
     * You can choose to return `false` for this if you preferred to animate the
     * change (if it is supported by the `ItemAnimator`) because you want to see a
     * five star feedback turning into a thumbs up sign or vice versa even if the rating is
     * still `5`.
     *
     * Note, however, you should not change the behavior for optimization purposes unless there
     * is a *noticeable* performance improvement. Defaulting to `false` may result in
     * too many calls to View binding.
     *
     * @param oldItem The item in the old list.
     * @param newItem The item in the new list.
     *
     * @return True if the contents of the items are the same or false if they are different.
     */
    override fun areContentsTheSame(oldItem: Achievement, newItem: Achievement): Boolean {
        // Only called when areItemsTheSame returned true, and it uses the same comparison, so it
        // always returns true.
        return oldItem == newItem
    }

}
