/*
 * Sorts achievements for display. Each item scores its configured order plus an offset for its
 * state, and the two scores are compared. Unlocked items come first, then locked ones, then
 * collected ones, as long as order values stay below 100000.
 */
package app.achievements

import achievement.Achievements as Achievement

class AchievementComparator<T> : Comparator<T> {
    override fun compare(l: T, r: T): Int {
        // Both casts throw a ClassCastException if the comparator is used on anything but
        // achievements.
        val leftAchievement = (l as Achievement)
        val leftState = when (leftAchievement.state) {
            Achievement.AchievementState.LOCKED -> 100000
            Achievement.AchievementState.UNLOCKED -> 0
            Achievement.AchievementState.COLLECTED -> 200000
        }
        // For example, an unlocked item with order 5 scores 5 and a locked item with order 3
        // scores 100003, so the unlocked one sorts first.
        val leftValue: Int = leftAchievement.config.order + leftState

        val rightAchievement = (r as Achievement)
        val rightState: Int = when (rightAchievement.state) {
            Achievement.AchievementState.LOCKED -> 100000
            Achievement.AchievementState.UNLOCKED -> 0
            Achievement.AchievementState.COLLECTED -> 200000
        }
        val rightValue: Int = rightState+ rightAchievement.config.order

        return leftValue.compareTo(rightValue)
    }
}
