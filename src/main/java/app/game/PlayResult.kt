/*
 * Result of a play: status, doubling flag, and lateinit coupon, login and player state. Each
 * lateinit field throws if read before it is set.
 */
package app.game

class PlayResult {
    private var msg: String = ""
    var status: String = ""
    var is_reward_double: Boolean = false
    lateinit var double_coupon_status: DoubleCouponBean
    lateinit var continuous_login: GameStatus.ContinuousLoginBean
    lateinit var player_status: GameStatus.PlayerStatusBean
}
