package com.galrafen.klondike.app.ui.activities

import achievement.Achievement
import app.ads.AdHelper

class GameActionHandler(
    private val gameActivity: GameActivity,
    private val recycleCount: Int,
) : (AdHelper.AdStatus) -> Unit {
    override fun invoke(status: AdHelper.AdStatus) {
        gameActivity.passDeck()
        // The deck is passed whatever the ad status, and the achievement needs a recycleCount of 5
        // or more.
        if (recycleCount >= 5) {
            gameActivity.unlockAchievement(Achievement.PASS_DECK_5)
        }
    }
}
