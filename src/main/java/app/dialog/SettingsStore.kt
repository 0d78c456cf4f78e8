package app.dialog

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reads and writes game settings, high score and level, and gives access to analytics.
 */
interface SettingsStore {
    var highScore: Int

    var level: Int

    var isSoundEnabled: Boolean

    fun setMusicEnabled(enabled: Boolean)

    val isTutorialShown: Boolean

    val analytics: FirebaseAnalytics
}
