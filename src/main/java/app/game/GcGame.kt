/*
 * Describes a cross-promoted game by package name, app name, banner drawable and optional banner
 * URL, and lists the known package versions of five titles. Each title is an enum of versions
 * whose constructor holds only the package name. Every constant of an enum shares the same appName
 * and bannerRes. Each slot object pairs one title's values with its latest version, so a caller
 * can check all versions and fall back to one.
 */
package app.game

import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.gson.annotations.SerializedName

/**
 * Without a banner, bannerRes defaults to a gray color resource and bannerUrl stays null.
 */
data class GcGame(
    @SerializedName("package_name")
    val packageName: String = "",
    @SerializedName("app_name")
    val appName: String = "",
    val bannerRes: Int = R.color.gray_400,
    @SerializedName("banner_url")
    val bannerUrl: String? = null
) {
    /**
     * An empty companion lets extension functions be declared on GcGame.Companion.
     */
    companion object {}

    // The five recommendation slots of GcHelper.recommendGame (one cross-promoted title each) and the
    // version offered when none of a slot's versions is installed.
    object FirstSlotGame {
        /**
         * values() returns every version, oldest first. fallback() returns latest(), which is V4
         * and not the last element of values().
         */
        fun values() = GcDartsGame.values()
        fun fallback() = GcDartsGame.latest()
    }

    object SecondSlotGame {
        fun values() = GcQuizGame.values()
        fun fallback() = GcQuizGame.latest()
    }

    object ThirdSlotGame {
        fun values() = GcMatch3Game.values()
        fun fallback() = GcMatch3Game.latest()
    }

    object FourthSlotGame {
        fun values() = GcBlackjackGame.values()
        fun fallback() = GcBlackjackGame.latest()
    }

    object FifthSlotGame {
        fun values() = GcBowlingGame.values()
        fun fallback() = GcBowlingGame.latest()
    }

    /**
     * Versions run V1, V2, V4, V5, with no V3, so values() has four entries.
     */
    enum class GcDartsGame(val packageName: String) {
        V1("rewards.money.darts.game.jp"),
        V2("free.darts.game.jp"),
        V4("free.darts.casual.game.jp"),
        V5("free.darts.casual.game.lite.jp");

        /**
         * appName is set in the body, not the constructor, so every version reports the same name.
         */
        val appName: String = "ダーツ"

        val bannerRes = R.drawable.img_game_banner_darts_jp

        companion object {
            /**
             * LATEST is V4 even though V5 is declared after it, so values().last() returns V5
             * while latest() returns V4.
             */
            private val LATEST = V4

            fun latest(): GcDartsGame {
                return LATEST
            }
        }
    }

    /**
     * Unlike the other titles, this one has a V3, so values() returns five constants. latest()
     * still returns V4.
     */
    enum class GcQuizGame(val packageName: String) {
        V1("app.free.gift.quiz.jp"),
        V2("app.quiz.jp"),
        V3("app.trivia.jp"),
        V4("app.free.quiz.jp"),
        V5("app.free.quiz.lite.jp");

        val appName: String = "当たるクイズ"

        val bannerRes = R.drawable.img_game_banner_quiz_jp

        companion object {
            /**
             * As in the other titles, LATEST is V4 and not the last-declared V5.
             */
            private val LATEST = V4

            fun latest(): GcQuizGame {
                return LATEST
            }
        }
    }

    enum class GcMatch3Game(val packageName: String) {
        V1("rewards.money.match3.game.jp"),
        V2("match3game.casual.puzzle.jp"),
        V4("app.free.match3.game.jp"),
        V5("app.free.match3.game.lite.jp");

        val appName: String = "お菓子マッチ３"

        val bannerRes = R.drawable.img_game_banner_match3_jp

        companion object {
            private val LATEST = V4

            fun latest(): GcMatch3Game {
                return LATEST
            }
        }
    }

    enum class GcBlackjackGame(val packageName: String) {
        V1("rewards.money.blackjack.game.jp"),
        V2("free.blackjack.poker.game.jp"),
        V4("free.blackjack.card.games.jp"),
        V5("free.blackjack.card.games.lite.jp");

        val appName: String = "ブラックジャック"

        val bannerRes = R.drawable.img_game_banner_blackjack_jp

        companion object {
            private val LATEST = V4

            fun latest(): GcBlackjackGame {
                return LATEST
            }
        }
    }

    enum class GcBowlingGame(val packageName: String) {
        V1("rewards.money.bowling.game.jp"),
        V2("free.online.bowling.game.jp"),
        V4("free.bowling.game.jp"),
        V5("free.bowling.game.lite.jp");

        val appName: String = "ボウリング"

        val bannerRes = R.drawable.img_game_banner_bowling_jp

        companion object {
            private val LATEST = V4

            fun latest(): GcBowlingGame {
                return LATEST
            }
        }
    }
}
