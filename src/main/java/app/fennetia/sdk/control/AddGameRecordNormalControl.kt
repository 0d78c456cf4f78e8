/*
 * Uploads a game's outcome together with ad statistics. start serializes the local game state,
 * builds the special-event fields from the game, derives the interstitial counts and sums from the
 * ad data, and posts everything as one form to the record endpoint. Any failure, including one
 * during serialization, is logged and turns into null.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.ads.AdHelper
import com.google.gson.annotations.SerializedName
import com.galrafen.klondike.app.db.LocalDatabase
import app.game.AddGameRecordResult
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object AddGameRecordNormalControl {

    // Special events are only reported for finished games.
    fun buildSpecialEventMap(game: SolitaireGameInfo): HashMap<String, String> {
        val ev = HashMap<String, String>()
        // For an unfinished game the map stays empty, so @FieldMap adds no special_event fields to
        // the form.
        if (game.finished) {
            ev["special_event_1"] = "1"
            ev["special_event_2"] = game.moves.toString()
            ev["special_event_3"] = if (!game.isChallenge) "0" else "1"
            // The time is divided by 1000.0 before formatting, so an elapsedTime of 65432 is sent
            // as "65.432".
            ev["special_event_6"] = (game.elapsedTime/1000.0).toString()
        }
        return ev
    }

    interface AddGameRecordApi {
        @FormUrlEncoded
        @POST("casual_games/add_game_record")
        fun addGameRecord(
            @Field("game_id") gameId: Long,
            @Field("game_num") gameNum: Int,
            @FieldMap specialEvents: Map<String, String>,
            @Field("chance_num") chanceNum: Int,
            @Field("game_data") gameData: String,
            @Field("cow_list") cowList: ArrayList<Double>,
            @Field("cows_base") cowsBase: Int,
            @Field("cows_num") cowsNum: Int,
            @Field("cows_sum") cowsSum: Double,
            @Field("calves_num") calvesNum: Int,
            @Field("calves_sum") calvesSum: Double,
            @Field("calve_val") calveVal: Double,
            @Field("steak_val") steakVal: Double
        ): Call<AddGameRecordResult>
    }

    /**
     * Gson maps these properties to the JSON keys moves_rank and time_rank.
     */
    data class GameData (
        @SerializedName("moves_rank") val movesRank: List<Int>,
        @SerializedName("time_rank") val timeRank: List<Long>,
    )

    suspend fun start(retrofit: Retrofit, game: SolitaireGameInfo, ads: AdHelper.AdsData): AddGameRecordResult? {
        return try {
            // Serialization runs inside the try, so an exception here also yields null and no
            // request is sent.
            val serializedGameState = LocalDatabase.serializeGameState()
            Log.d("AddGameRecordNormal", "start, game = $game, adsData = $ads, " +
                    "gameDataStr = $serializedGameState")
            val api = retrofit.create(AddGameRecordApi::class.java)
                // The three cows fields all come from one CPM list: for [0.0, 1.5, 2.5], cows_base
                // is 3, cows_num is 2 because only positive entries count, and cows_sum is 4.0.
                // The list itself goes out as one cow_list field per element, and chance_num is
                // always 0 here.
                api.addGameRecord(
                    gameId = game.gameId,
                    gameNum = if (game.finished) 1 else 0,
                    specialEvents = buildSpecialEventMap(game),
                    chanceNum = 0,
                    gameData = serializedGameState,
                    cowList = ads.shownInterstitialCpmList,
                    cowsBase = ads.shownInterstitialCpmList.size,
                    cowsNum = ads.shownInterstitialCpmList.count { it > 0 },
                    cowsSum = ads.shownInterstitialCpmList.sum(),
                    calvesNum = ads.loadedInterstitialCount,
                    calvesSum = ads.loadedInterstitialPriceSumCpm,
                    calveVal = ads.loadedInterstitialBestPriceCpm,
                    steakVal = ads.loadedRewardedVideoBestPriceCpm,
                ).await()

        } catch (e: Exception) {
            Log.e("UtilsV4", Exception("AddGameRecordNormal start. ${e.message}").toString())
            return null
        }
    }
}
