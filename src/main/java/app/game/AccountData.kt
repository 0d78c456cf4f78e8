/*
 * Extends HomeData with game data, a username and password, and an upgrade flag, all filled from
 * JSON.
 */
package app.game

import com.google.gson.annotations.SerializedName

class AccountData : HomeData() {
    @SerializedName("game_data")
    var gameData: String? = null
        private set
    var username: String = ""
        private set
    var password: String = ""
        private set
    @SerializedName("upgrade_success")
    var upgradeSuccess: Boolean = false
        private set
}
