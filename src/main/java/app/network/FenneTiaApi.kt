/*
 * Signs a user in, or registers one when no credentials are stored, through the cookie-bearing
 * Retrofit client, and retries the attempt a fixed number of times. After a successful response it
 * copies the account details, remote strings, images, forms, configs, document links and ad
 * settings into several SharedPreferences files. Game data from the response or from a background
 * game-center call is restored into LocalDatabase at most once, guarded by a transferred flag. A
 * separate check runs ConnectivityCheck on a thread pool and gives up after a timeout.
 */
package app.network

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.core.content.edit
import app.fennetia.sdk.control.ConnectGameCenterControl
import app.fennetia.sdk.control.UserLoginV4Control
import app.fennetia.sdk.control.UserRegisterV4Control
import app.game.HomeData
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

/**
 * Holds two Retrofit clients: the taichi client, used by other tasks such as ad logging, and the
 * cookie client, used for login, registration and game-center calls.
 */
class FenneTiaApi(
    val context: Context,
    retrofitWithCookie: ApiClient,
    retrofitTaichi: Retrofit
) {
    val taichiService: Retrofit = retrofitTaichi
    val cookieService: Retrofit = retrofitWithCookie.retrofit

    /** The cookie client, as GcHelper names it. */
    val retrofit: Retrofit get() = cookieService

    /**
     * Makes at most maxFailCount attempts. A zero or negative count returns null without any
     * network call. For example, with maxFailCount 3 and every attempt returning null, there are 3
     * attempts and 3 pauses of 1800 ms, about 5.4 s in all, and then null.
     */
    suspend fun loginOrRegister(maxFailCount: Int): HomeData? {
        for (failCount in 0 until maxFailCount) {
            val homeData = loginOrRegisterOnce()
            if (homeData != null) {
                if (homeData.status == "SUCCESS") {
                    return homeData
                } else if (homeData.reason == 1) {
                    return homeData
                }
            }
            // The pause also runs after the last failed attempt, before null is returned.
            delay(1800)
        }
        return null
    }

    /**
     * Blocks an IO thread on future.get until the check finishes or the scheduled task cancels it.
     * A cancelled or failed check yields false. An InterruptedException is not caught and
     * propagates to the caller.
     */
    suspend fun checkConnectivity(timeoutInMillis: Long): Boolean {
        return withContext(Dispatchers.IO) {
            // Two threads let the cancel timer fire while the check still occupies the other
            // thread.
            val executorService = Executors.newScheduledThreadPool(2)
            val defaultValue = false
            val future = executorService.submit(ConnectivityCheck(this@FenneTiaApi))
            executorService.schedule(
                Runnable { future.cancel(true) }, timeoutInMillis, TimeUnit.MILLISECONDS
            )
            val result = try {
                future.get()
            } catch (e: CancellationException) {
                defaultValue
            } catch (e: ExecutionException) {
                defaultValue
            }
            // Drops the pending cancel timer when the check ends early and releases the pool's
            // threads, which would otherwise stay alive after every call.
            executorService.shutdownNow()
            result
        }
    }

    /**
     * Registers when no credentials are stored and logs in otherwise. On SUCCESS it persists the
     * shared response fields. It returns the raw response, which is null or non-SUCCESS on
     * failure.
     */
    private suspend fun loginOrRegisterOnce(): HomeData? {
        var nullIfLoginFailed: HomeData? = null
        val userPreferences = FenneTiaPrefs(context)
        //User does not exist
        if (!userPreferences.hasCredentials()) {
            nullIfLoginFailed =
                UserRegisterV4Control.start(
                    context, cookieService, 0
                )
            //Registration success
            if (nullIfLoginFailed != null && nullIfLoginFailed.status == "SUCCESS") {
                userPreferences.setUsername(nullIfLoginFailed.username)
                userPreferences.setPassword(nullIfLoginFailed.password)
                // The registration time is stored in epoch milliseconds.
                userPreferences.putLong(
                    "FenneTia_UserInformation",
                    "RegisterTime",
                    Date().time
                )
                userPreferences.putBoolean(
                    "FenneTia_UserInformation",
                    "UpgradeSuccess",
                    nullIfLoginFailed.upgradeSuccess
                )
                val gameData = nullIfLoginFailed.gameData
                // The transferred flag makes the restore happen only once, both here and in the
                // background game-center syncs below.
                if (gameData != null && !userPreferences.hasTransferredGameData()) {
                    LocalDatabase.restoreGameData(gameData)
                    userPreferences.setHasTransferredGameData(true)
                }
                // This coroutine is not tied to the caller, so it may still be running after this
                // method returns and its result is not awaited.
                GlobalScope.launch {
                    val connectGameCenterResponse =
                        ConnectGameCenterControl.start(context, cookieService)
                    connectGameCenterResponse?.let {
                        val gameCenterData = it.gameData
                        // The flag is checked again because the synchronous restore above may
                        // already have set it.
                        if (gameCenterData != null && !userPreferences.hasTransferredGameData()) {
                            LocalDatabase.restoreGameData(gameCenterData)
                            userPreferences.setHasTransferredGameData(true)
                        }
                    }
                }
            }
        } else {
            nullIfLoginFailed = UserLoginV4Control.start(context, cookieService)
            if (nullIfLoginFailed != null && nullIfLoginFailed.status == "SUCCESS") {
                val userInformationPreferences =
                    context.getSharedPreferences(
                        "FenneTia_UserInformation",
                        Context.MODE_PRIVATE
                    )
                // The game-center sync after login runs only when this flag has been set to true.
                // A missing key counts as false.
                val needGCSync = userInformationPreferences.getBoolean("GcSyncCheckNeeded", false)
                if (needGCSync) {
                    GlobalScope.launch {
                        val connectGameCenterResponse =
                            ConnectGameCenterControl.start(context, cookieService)
                        connectGameCenterResponse?.let {
                            val gameData = it.gameData
                            if (gameData != null && !userPreferences.hasTransferredGameData()) {
                                LocalDatabase.restoreGameData(gameData)
                                // The transfer is recorded by writing HasTransferGameData straight
                                // into FenneTia_UserInformation rather than through
                                // setHasTransferredGameData.
                                userInformationPreferences.edit().apply {
                                    putBoolean("HasTransferGameData", true)
                                    apply()
                                }
                            }
                        }
                        // The flag is cleared even when the game-center response is null, so each
                        // time it is set the sync is tried only once.
                        userPreferences.putBoolean(
                            "FenneTia_UserInformation",
                            "GcSyncCheckNeeded",
                            false
                        )
                    }
                }
            }
        }
        // This block is shared by both paths and runs only for a SUCCESS response from
        // registration or login.
        if (nullIfLoginFailed != null && nullIfLoginFailed.status == "SUCCESS") {
            userPreferences.saveHashInfo(nullIfLoginFailed.validation_check)
            context.getSharedPreferences("FenneTia_UserInformation", Context.MODE_PRIVATE)
                .edit {
                    putInt("Id", nullIfLoginFailed.uid)
                    putInt("Point", nullIfLoginFailed.current_point)
                    putString("Nickname", nullIfLoginFailed.nickname)
                    putString("Avatar", nullIfLoginFailed.avatar_picture)
                }
            userPreferences.putInt(
                "FenneTia_GiftFragment",
                "EnteredTimes",
                nullIfLoginFailed.entered_times
            )
            userPreferences.putInt(
                "FenneTia_GiftFragment",
                "FreeEntryLimit",
                nullIfLoginFailed.free_entry_limit
            )
            context.getSharedPreferences(
                "FenneTia_AdInformation",
                Context.MODE_PRIVATE
            ).edit {
                nullIfLoginFailed.ad_info.let {
                    putInt("Impressions", it.impressions)
                    putInt("Clicks", it.clicks)
                    putFloat("CTR", it.ctr)
                    putFloat("Last500CTR", it.last_500_ctr)
                }
            }
            nullIfLoginFailed.strings.let { strings ->
                val remoteStrings =
                    context.getSharedPreferences("FenneTia_RemoteStrings", Context.MODE_PRIVATE)
                // Removes every stored key and adds the new ones in one edit. Removals are applied
                // before puts, so a returned name keeps its new value. For example, stored {a, b}
                // with response {b, c} ends as {b, c}.
                remoteStrings.edit {
                    //Clear Strings First
                    for (key in remoteStrings.all.keys) {
                        remove(key)
                    }
                    //Re-fill Strings
                    for (item in strings) {
                        putString(item.name, item.value)
                    }
                }
            }
            // Unlike strings, drawables, forms, configs and document links are not cleared first,
            // so keys missing from the response keep their earlier values.
            nullIfLoginFailed.drawables.let { images ->
                context.getSharedPreferences("FenneTia_RemoteDrawables", Context.MODE_PRIVATE)
                    .edit {
                        for (item in images) {
                            putString(item.name, item.image)
                        }
                    }
            }
            nullIfLoginFailed.forms.let { forms ->
                context.getSharedPreferences(
                    "FenneTia_RemoteForms",
                    Context.MODE_PRIVATE
                ).edit {
                    for (item in forms) {
                        putString(item.name, item.value)
                    }
                }
            }
            nullIfLoginFailed.configs.let { configs ->
                context.getSharedPreferences("FenneTia_RemoteConfigs", Context.MODE_PRIVATE).edit {
                    for (item in configs) {
                        putInt(item.name, item.value)
                    }
                }
            }
            nullIfLoginFailed.in_app_docs_urls.let { pdfList ->
                context.getSharedPreferences("FenneTia_InAppDocsUrls", Context.MODE_PRIVATE)
                    .edit {
                        for (item in pdfList) {
                            putString(item.name, item.value)
                        }
                    }

            }
            // Each ad unit's probabilities are converted with toInt and formatted as ASCII digits,
            // whatever the device locale. They are then joined with single spaces; for example, 30
            // and 70 are stored as "30 70".
            nullIfLoginFailed.ccr_configs.let { adConfigs ->
                context.getSharedPreferences("FenneTia_CcrConfigs", Context.MODE_PRIVATE).edit {
                    for (adConfig in adConfigs) {
                        val probabilitiesList: MutableList<String> = ArrayList()
                        adConfig.probabilities.forEach { probability ->
                            probabilitiesList.add(
                                String.format(
                                    Locale.ENGLISH, "%d", probability.toInt()
                                )
                            )
                        }
                        // Keys are ad unit ids, so a repeated id keeps only the last entry's
                        // string.
                        putString(adConfig.adunitid, TextUtils.join(" ", probabilitiesList))
                    }
                }
            }
            userPreferences.putBoolean(
                "FenneTia_UserInformation",
                "IsWinner",
                nullIfLoginFailed.is_winner
            )
            //Continuous login day
            userPreferences.putInt(
                "FenneTia_UserInformation",
                "ContinuousLoginDays",
                nullIfLoginFailed.continuous_login_days
            )
            userPreferences.putBoolean(
                "FenneTia_UserInformation",
                "UtmResourceNeeded",
                nullIfLoginFailed.isUtm_medium_needed
            )
            userPreferences.putLong(
                "AutoCover",
                "TimePeriod",
                nullIfLoginFailed.autoCoverTimePeriod
            )
            userPreferences.putLong(
                "AutoCover",
                "RemainTime",
                nullIfLoginFailed.autoCoverRemainTime
            )
            userPreferences.putInt(
                "AutoCover",
                "EntryUpperBound",
                nullIfLoginFailed.autoCoverEntryUpperbound
            )
            userPreferences.putString(
                "GameCenterRelated",
                "TargetPackageName",
                nullIfLoginFailed.targetPackageName
            )
            userPreferences.putFloat(
                "GameCenterRelated",
                "GemsMultiplier",
                nullIfLoginFailed.gemsMultiplier
            )
            // A null token leaves any previously saved token in place.
            nullIfLoginFailed.gameCenterToken?.let {
                userPreferences.setGcToken(it)
            }
            // The time of this save, in epoch milliseconds, is stored next to the AutoCover period
            // and remaining time written above.
            userPreferences.putLong("AutoCover", "TimeStamp", Date().time)
        } else {
            // Nothing is persisted on failure. Only a localized message is logged.
            Log.i("UtilsV4", context.getString(R.string.fennetia_message_login_failed))
        }
        return nullIfLoginFailed
    }
}
