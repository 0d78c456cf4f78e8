package app.dialog

import androidx.core.content.edit
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.ui.BaseKind
import com.galrafen.klondike.ui.KlondikeWidget
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reads and writes the game settings (card design, background, mirror layout, sound) and gives
 * access to analytics.
 * The game and challenge screens share these settings, kept in LocalDatabase and applied to their
 * board ([gameArea]).
 */
interface SettingsStore {
    val gameArea: KlondikeWidget

    /** Card design index (0..4). */
    var cardIndex: Int
        get() = LocalDatabase.sharedPref.getInt("cardIndex", 0)
        set(value) {
            LocalDatabase.sharedPref.edit { putInt("cardIndex", value) }
            gameArea.setBaseDrawable(BaseKind.BACK, CARD_BACKS[value])
        }

    /** Background index (0..5). */
    var backgroundIndex: Int
        get() = LocalDatabase.sharedPref.getInt("backgroundIndex", 0)
        set(value) {
            LocalDatabase.sharedPref.edit { putInt("backgroundIndex", value) }
            gameArea.setFieldBackground(BACKGROUNDS[value])
        }

    /** The mirror (left-handed) layout switch. */
    var isMirrorMode: Boolean
        get() = LocalDatabase.isMirrorMode
        set(value) {
            LocalDatabase.isMirrorMode = value
            gameArea.mirrorLayout = value
        }

    /** The sound toggle. */
    fun setSoundOn(enabled: Boolean) {
        LocalDatabase.sharedPref.edit { putBoolean("soundOn", enabled) }
        gameArea.soundOn = enabled
    }

    /** The sound toggle's state. */
    val isSoundOn: Boolean
        get() = LocalDatabase.sharedPref.getBoolean("soundOn", true)

    val analytics: FirebaseAnalytics

    companion object {
        val CARD_BACKS = listOf(R.drawable.back, R.drawable.back_1, R.drawable.back_2, R.drawable.back_3, R.drawable.back_4)
        val BACKGROUNDS = listOf(R.drawable.background0, R.drawable.background1, R.drawable.background2,
            R.drawable.background3, R.drawable.background4, R.drawable.background5)
    }
}
