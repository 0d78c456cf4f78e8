/*
 * Describes a JSON object that Gson fills: entry limits and refill timing, player and winner
 * state, ad statistics, name/value lists, game lists, a token and auto-cover settings. The setters
 * are private, so values come in through reflection while parsing rather than through calls. The
 * @SerializedName keys map snake_case JSON onto camelCase properties, and every other property
 * uses its own name as the JSON key. The class has a no-argument constructor, so keys missing from
 * the JSON keep the initial values shown here, and the nested classes model nested JSON objects in
 * the same way.
 */
package app.game

import com.google.gson.annotations.SerializedName

open class HomeData {
    var uid = 0
        private set
    var status: String = ""
        private set

    var limited_entry: Int = 0
        private set
    var remain_refill_time: Int = 0
        private set
    var reason: Int = 0
        private set
    var entered_times: Int = 0
        private set
    var free_entry_limit: Int = 0
        private set
    var refill_period: Int = 0
        private set
    var is_winner: Boolean = false
        private set
    var is_reward_double: Boolean = false
        private set
    /**
     * Unlike the other flags, this one defaults to true when the key is absent.
     */
    var is_in_jp_config: Boolean = true
        private set
    /**
     * Private and without a getter, so the value is parsed but cannot be read from outside this
     * class.
     */
    private var is_in_jp_server: Boolean = false
    var isUtm_medium_needed: Boolean = false
        private set
    var validation_check: ValidationCheck = ValidationCheck()
        private set
    var current_point: Int = 0
        private set
    /**
     * An absent key leaves a default instance rather than null. An explicit JSON null would still
     * replace it.
     */
    var player_status: GameStatus.PlayerStatusBean = GameStatus.PlayerStatusBean()
        private set
    var nickname: String = ""
        private set
    var avatar_picture: String = ""
        private set

    var ad_info: AdInfo = AdInfo()
        private set
    /**
     * These lists default to empty, so when their keys are absent, callers can iterate them
     * without null checks.
     */
    var strings: List<StringItem> = emptyList()
        private set
    var drawables: List<ImageItem> = emptyList()
        private set
    var forms: List<FormField> = emptyList()
        private set
    var configs: List<Config> = emptyList()
        private set
    @SerializedName("game_list")
    var gameList: ArrayList<GcGame>? = null
        private set
    @SerializedName("recommended_game")
    var recommendedGame: GcGame? = null
        private set
    @SerializedName("game_center_token")
    var gameCenterToken: String? = null
        private set
    var in_app_docs_urls: List<GameEntry> = emptyList()
        private set
    var ccr_configs: List<AdConfig> = emptyList()
        private set

    private var promo_code_event: Boolean = false
    private var promo_code_entered: Boolean = false
    private val promo_code: String = ""
    private var invitation_count: Int = 0

    private var first_gift_id: Int = 0
    private var continuous_login_completed: Boolean = false

    @SerializedName("target_package_name")
    var targetPackageName: String? = null
        private set
    /**
     * This is a val, so only reflective parsing can change it. When the key is absent it stays
     * 1.0.
     */
    @SerializedName("gems_multiplier")
    val gemsMultiplier: Float = 1.0f

    private var continuous_login_days_pic: List<String> = emptyList()
    private var stinky_tanner_configs: List<Any> = emptyList()
    private var entries_to_scratchoff: Int = 0
    private var isScratchoff: Boolean = false
    var continuous_login_days: Int = 0
        private set

    private var double_coupon_status: DoubleCouponBean = DoubleCouponBean()
    /**
     * Defaults to -1 rather than 0, so an absent count can be told apart from zero.
     */
    private var unread_lucky: Int = -1

    var group: GroupInfo = GroupInfo()
        private set

    private var quiz: QuizState = QuizState()

    private var timestamp: Long = 0L

    /**
     * Auto-cover settings that FenneTiaApi stores under the "AutoCover" prefs; absent keys read as 0.
     */
    @SerializedName("auto_cover_time_period")
    var autoCoverTimePeriod: Long = 0L
        private set
    @SerializedName("auto_cover_remain_time")
    var autoCoverRemainTime: Long = 0L
        private set
    @SerializedName("auto_cover_entry_upperbound")
    var autoCoverEntryUpperbound: Int = 0
        private set

    // The player status under the name the log-in code reads; no backing field, so Gson ignores it.
    val playerStatus get() = player_status

    /**
     * Holds a hash and a begin and end index, all taken as-is from the JSON.
     */
    class ValidationCheck {
        var end_idx: Int = 0
            private set
        var hash: String = ""
            private set
        var begin_idx: Int = 0
            private set
    }

    /**
     * Holds ad click and impression counts together with two click-through-rate values.
     */
    class AdInfo {
        var clicks = 0
            private set
        var ctr = 0f
            private set
        var impressions = 0
            private set
        var last_500_ctr = 0f
            private set
    }

    class StringItem {
        var name: String = ""
            private set
        var value: String = ""
            private set
    }

    class ImageItem {
        var name: String = ""
            private set
        var image: String = ""
            private set
    }

    class FormField {
        var name: String = ""
            private set
        var value: String = ""
            private set
    }

    class Config {
        var name: String = ""
            private set
        var value: Int = 0
            private set
    }

    class GameEntry {
        var name: String = ""
            private set
        var value: String = ""
            private set
    }

    /**
     * Each entry holds an ad unit id and a list of integer probabilities, exactly as delivered.
     */
    class AdConfig {
        var adunitid: String = ""
            private set
        var probabilities: List<Int> = emptyList()
            private set
    }

    class GroupInfo {
        var action_point_mode: Int = 0
            private set
    }

    /**
     * Every field here is private and has no getter, so quiz data is parsed but stays unreadable
     * outside the class.
     */
    class QuizState {
        private var levels: ArrayList<Any> = arrayListOf()
        private var avail_levels: List<Any> = emptyList()
        private var coin = 0
        private var entry = 0
        private var refill_period = 0
        private var limited_chances = 0
        private var total_chances = 0
        private var used_chances = 0
        private var remain_refill_time = 0
        private var remain_refill_chances_count = 0
        private var is_fortune_tab: Boolean = false
        private var special_reward_pic: String = ""
        private var daily_quiz: DailyQuiz = DailyQuiz()
        private var double_reward: DoubleReward = DoubleReward()
        private var subscription: Subscription = Subscription()

        class Subscription {
            private var subscribed: Boolean = false
            private var show_subscription_button: Boolean = false
            private var show_subscription_dialog: Boolean = false
        }

        class DoubleReward {
            private var is_doubled: Boolean = false
            private var remain_time: Int = 0
        }

        class DailyQuiz {
            private var date: String = ""
            private var total: Int = 0
            private var answered: Int = 0
            private var correct: Int = 0
            private var reward_coin_list: List<Int> = emptyList()
            private var reward_entry_list: List<Int> = emptyList()
        }
    }
}
