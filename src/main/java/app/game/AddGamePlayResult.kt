/*
 * Holds the result of adding a game play: status, game id, coupon and login state, the doubling
 * flag and player status. Every property has a default, so a no-argument constructor exists.
 */
package app.game

data class AddGamePlayResult(
    var status: String = "",
    var game_id: Long = -1,
    var double_coupon_status: DoubleCouponBean = DoubleCouponBean(),
    var continuous_login: ContinuousLoginState = ContinuousLoginState(),
    var is_reward_double: Boolean = false,
    var player_status: GameStatus.PlayerStatusBean = GameStatus.PlayerStatusBean()
)
