package app.game

import com.google.gson.annotations.SerializedName

/**
 * game_id here is Int defaulting to 0, unlike AddGamePlayResult's Long defaulting to -1.
 */
data class AddGameRecordResult(
    var status: String = "",
    var continuous_login: GameStatus.ContinuousLoginBean = GameStatus.ContinuousLoginBean(),
    var double_coupon_status: DoubleCouponBean = DoubleCouponBean(),
    var is_reward_double: Boolean = false,
    var game_id: Int = 0,
    var player_status: MilkingGameRecordResult = MilkingGameRecordResult(),
    @SerializedName("recommended_game")
    var recommendedGame: GcGame? = null
) {


    /**
     * Adds private milking fields to the open player status class, so player_status here carries
     * them.
     */
    class MilkingGameRecordResult : GameStatus.PlayerStatusBean() {
        private var milking = false
        private var milking_num = 0

        override fun toString(): String {
            val text = super.toString()
            // Drops the base string's closing parenthesis and appends milking and milking_num,
            // which have no other accessors, before closing it again.
            return text.removeRange(text.length - 1, text.length) +
                    ", milking = $milking" +
                    ", milking_num = $milking_num)"
        }
    }
}
