/*
 * Bundles one achievement with how far the player has got on it, so list code reads config and
 * state from one value.
 */
package achievement

/**
 * One achievement with the player's state for it, as read from the Firebase achievements string.
 */
data class Achievements(val achievement: Achievement, val state: AchievementState) {
    /** The configuration of [achievement]. */
    val config: Achievement.Config get() = achievement.config

    enum class AchievementState { LOCKED, UNLOCKED, COLLECTED }
}
