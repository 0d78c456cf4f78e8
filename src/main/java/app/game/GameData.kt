/*
 * Carries the game_data string, which may be null, plus a private status with no accessor.
 */
package app.game

import com.google.gson.annotations.SerializedName

class GameData {
    @SerializedName("game_data")
    var gameData: String? = null
    private val status: String = ""
}
