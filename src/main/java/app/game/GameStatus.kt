/*
 * Models a game status response: status text, the player's entry and chance counts, a validation
 * check, coupon state and the reward-doubling flag. PlayerStatusBean is open so that subclasses
 * can add fields. It serves model.EarnEntryResult.PlayerStatus by mapping its snake_case
 * properties onto that interface's names.
 */
package app.game

class GameStatus {
    lateinit var status: String
    /**
     * Lateinit, so reading it before assignment throws rather than returning a default.
     */
    lateinit var player_status: PlayerStatusBean
    lateinit var validation_check: HomeData.ValidationCheck
    lateinit var double_coupon_status: DoubleCouponBean
    /**
     * Private with a default instance, so it is never null and has no outside accessor.
     */
    private var continuous_login: ContinuousLoginBean = ContinuousLoginBean()
    private var entry_earned: Int = 0
    var is_reward_double: Boolean = false

    open class PlayerStatusBean(
        var total_entry: Int = 0,
        var limited_chances: Int = 0,
        var refill_period: Long = 0,
        var remain_chances: Int = 0,
        var remain_refill_time: Long = 0,
    ) : model.EarnEntryResult.PlayerStatus {
        // Names GcHelper reads: entry = gems, tickets = remaining chances, ticketsMax, and the
        // refill interval and remaining time in seconds.
        override val entry get() = total_entry
        override val tickets get() = remain_chances
        override val ticketsMax get() = limited_chances
        override val refillInterval get() = refill_period
        override val refillRemaining get() = remain_refill_time

        /**
         * Keep the closing parenthesis as the final character: MilkingGameRecordResult.toString
         * removes the last character before it appends its own fields.
         */
        override fun toString(): String {
            return "PlayerStatusBean(total_entry = $total_entry" +
                    ", limited_chances = $limited_chances, refill_period = $refill_period" +
                    ", remain_chances = $remain_chances" +
                    ", remain_refill_time = $remain_refill_time)"
        }
    }

    data class ContinuousLoginBean(
        var days: Int = 0,
        var changed: Boolean = false,
        var pic: String? = null
    )
}
