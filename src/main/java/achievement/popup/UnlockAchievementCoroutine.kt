/*
 * A suspend function object that, when invoked, sends its one achievement into the popup's unlock
 * channel.
 */
package achievement.popup

import achievement.Achievement
import kotlinx.coroutines.CoroutineScope

class UnlockAchievementCoroutine(
    private val popup: AchievementUnlockedPopup,
    private val achievement: Achievement,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        popup.unlockChannel.send(achievement)
    }
}
