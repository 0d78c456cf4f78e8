/*
 * Lists the interstitial spots with fixed codes 1 to 4; renumbering changes what the server logs.
 */
package app.ads

/**
 * Where an interstitial ad is shown. [id] is the position code sent with the ad log to the
 * FenneTia server; the name is the TYPE logged with "interstitial_show".
 */
enum class AdPlacement(val id: Int) {
    AFTER_GAME(1),
    AFTER_CHALLENGE(2),
    RESET_GAME(3),
    RESET_GAME_FOR_FREE(4),
}
