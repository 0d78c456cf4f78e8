/*
 * Suspending MainActivity extension whose only step refreshes the achievement badge.
 */
package com.galrafen.klondike.app.ui.activities

internal suspend fun MainActivity.connectionResumedCoroutine() {
    updateAchievementBadge()
}
