/*
 * Fetches a leaderboard by posting two integer codes, one from RankingType for the period and one
 * from SolitaireStatType for the statistic, and returns the parsed result or null on any failure.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.game.RankingResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object GetRankingControl {

	interface RankingApi {
		@FormUrlEncoded
		@POST("casual_games/get_leaderboard")
		fun getLeaderboard(
			@Field("leaderboard_type") leaderboardType: Int,
			@Field("leaderboard_class") leaderboardClass: Int
		): Call<RankingResult>
	}

	enum class SolitaireStatType(val code: Int) {
		SOLITAIRE_NUM_GAMES(8),
		SOLITAIRE_TIME(9),
		SOLITAIRE_MOVES(10),
		;

		// GcHelper names the ranking periods through this enum.
		companion object {
			val TYPE_YESTERDAY = RankingType.TYPE_YESTERDAY
			val TYPE_PREVIOUS_WEEK = RankingType.TYPE_PREVIOUS_WEEK
		}
	}

	enum class RankingType(val code: Int) {
		TYPE_TODAY(0),
		TYPE_YESTERDAY(1),
		TYPE_THIS_WEEK(10),
		TYPE_PREVIOUS_WEEK(11),
		;

		// GcHelper names the leaderboard classes through this enum.
		companion object {
			/**
			 * Only two of the three stat types are mirrored here; SOLITAIRE_MOVES is reached
			 * through SolitaireStatType alone.
			 */
			val SOLITAIRE_NUM_GAMES = SolitaireStatType.SOLITAIRE_NUM_GAMES
			val SOLITAIRE_TIME = SolitaireStatType.SOLITAIRE_TIME
		}
	}

	suspend fun start(
		retrofit: Retrofit,
		rankingType: RankingType,
		statType: SolitaireStatType
	): RankingResult? {

		return try {
			val apiService = retrofit.create(RankingApi::class.java)
			// For example, RankingType.TYPE_THIS_WEEK with SolitaireStatType.SOLITAIRE_MOVES posts
			// leaderboard_type=10 and leaderboard_class=10; await suspends until the call ends and
			// throws on a non-2xx reply, which the catch turns into null.
			val response = apiService.getLeaderboard(rankingType.code, statType.code).await()
			response
		} catch (e: Exception) {
			Log.e("UtilsV4", Exception("app.fennetia.sdk.control.i start. ${e.message}").toString())
			null
		}
	}
}
