/*
 * Fixes the set of achievements as enum constants, each carrying a Config with its texts, base
 * reward, hidden flag and sort position. The two accessors at the bottom read the title and the
 * reward, so popup and reward code need not open Config themselves.
 */
package achievement

import com.free.klondike.classic.solitaire.easy.card.game.R

/**
 * The achievements a player can unlock. The ordinal is the index of the achievement's character in
 * the user's Firebase achievements string, so new values go at the end.
 */
enum class Achievement(val config: Config) {
    /**
     * In every entry the order value equals the ordinal, from 0 for CHALLENGE_1_GAME up to 8 for
     * CHANGE_UI, so sorting by order keeps declaration order; keep both in step when adding an
     * entry.
     */
    CHALLENGE_1_GAME(Config(R.string.achievement_challenge_1_game_title, R.string.achievement_challenge_1_game_description, 100, false, 0)),
    /**
     * Win rewards are 100 per win in the name: CHALLENGE_2_WIN gives 200 and CHALLENGE_15_WIN
     * gives 1500.
     */
    CHALLENGE_2_WIN(Config(R.string.achievement_challenge_2_win_title, R.string.achievement_challenge_2_win_description, 200, false, 1)),
    CHALLENGE_5_WIN(Config(R.string.achievement_challenge_5_win_title, R.string.achievement_challenge_5_win_description, 500, false, 2)),
    CHALLENGE_8_WIN(Config(R.string.achievement_challenge_8_win_title, R.string.achievement_challenge_8_win_description, 800, false, 3)),
    CHALLENGE_12_WIN(Config(R.string.achievement_challenge_12_win_title, R.string.achievement_challenge_12_win_description, 1200, false, 4)),
    CHALLENGE_15_WIN(Config(R.string.achievement_challenge_15_win_title, R.string.achievement_challenge_15_win_description, 1500, false, 5)),
    /**
     * RESET_60_SECS and PASS_DECK_5 are the only hidden entries.
     */
    RESET_60_SECS(Config(R.string.achievement_reset_60_secs_title, R.string.achievement_reset_60_secs_description, 300, true, 6)),
    PASS_DECK_5(Config(R.string.achievement_pass_deck_5_title, R.string.achievement_pass_deck_5_description, 300, true, 7)),
    CHANGE_UI(Config(R.string.achievement_change_ui_title, R.string.achievement_change_ui_description, 100, false, 8));

    /**
     * Title and description are string resources; entries is the reward before the gems
     * multiplier; a hidden achievement shows a placeholder text while locked; order sorts the list.
     */
    data class Config(val title: Int, val description: Int, val entries: Int, val hidden: Boolean, val order: Int)

    /** String resource of the name shown in the unlocked popup. */
    val achievementName: Int get() = config.title

    /** Reward of this achievement, before the gems multiplier. */
    val entryCount: Int get() = config.entries
}
