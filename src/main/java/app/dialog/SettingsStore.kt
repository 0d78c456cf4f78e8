package app.dialog

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reads and writes game settings, high score and level, and gives access to analytics.
 */
interface SettingsStore {
    fun getHighScore(): Int

    fun getLevel(): Int

    fun setLevel(level: Int)

    fun setSoundEnabled(enabled: Boolean)

    fun setMusicEnabled(enabled: Boolean)

    fun isSoundEnabled(): Boolean

    fun isTutorialShown(): Boolean

    fun getAnalytics(): FirebaseAnalytics

    fun setHighScore(score: Int)
}
