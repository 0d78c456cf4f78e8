package achievement.popup

import ta.Achievement

class UnlockAchievementCoroutine(
    private val popup: AchievementUnlockedPopup,
    private val achievement: Achievement,
) {
    suspend operator fun invoke() {
        // Never suspends, as the channel is unlimited; the popup shows it later.
        popup.unlockChannel.send(achievement)
    }
}
