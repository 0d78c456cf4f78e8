/*
 * Runs the whole splash startup sequence as one suspending call. It resets two preference flags,
 * then copies extras from the launching intent into the activity's lifecycleHelper: the transfer
 * account, game data to restore, tokens and, depending on connect_method, credentials. For two
 * package names it may start a migration from an older installed package; every other case calls
 * the network callback directly. After starting billing, it may show a one-time letter dialog and
 * suspend until it is dismissed. It then polls the login helper and either opens MainActivity or
 * shows a transfer-complete dialog.
 */
package app.callbacks

import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.galrafen.klondike.app.db.LocalDatabase
import com.galrafen.klondike.app.ui.activities.MainActivity
import com.galrafen.klondike.app.ui.activities.SplashActivity
import app.gc.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope
import commonlib.PreferencesSaverBase
import letter.LetterDialog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashInitJob(private val activity: SplashActivity) {
    suspend operator fun invoke() {
        // Both flags are set to false and applied to the activity before any intent extra is read.
        val saverBuilder = PreferencesSaverBase.Builder()
        saverBuilder.updateData = false
        saverBuilder.hasTransferredGameData = false
        saverBuilder.applyTo(activity)

        val intent = activity.intent
        val transferAccount = intent.getStringExtra("transfer_account")
        if (transferAccount != null) {
            Log.d("SplashActivityLog", "Intent contain transfer_account")
            // A transfer_account that is present but empty is ignored. A non-empty one sets the
            // token, the campaign name and a fixed medium.
            if (transferAccount.isNotEmpty()) {
                activity.lifecycleHelper.setGameCenterToken(transferAccount)
                activity.lifecycleHelper.setCampaignName(transferAccount)
                activity.lifecycleHelper.setMediumName("Upgrade_Game")
            }
        }

        val gameToCopy = intent.getStringExtra("UpdateGame")
        // The flag set right after the restore keeps the data from being restored a second time
        // while the flag stays true.
        if (gameToCopy != null && !activity.lifecycleHelper.hasTransferredGameData) {
            LocalDatabase.restoreGameData(gameToCopy)
            activity.lifecycleHelper.setHasTransferGameData(true)
        }

        val googleSignInId = intent.getStringExtra("game_center_token")
        // Empty values are skipped, so a blank extra never overwrites a stored token. This runs
        // after the transfer_account step, so its token wins when both are given.
        if (googleSignInId != null && googleSignInId.isNotEmpty()) {
            activity.lifecycleHelper.setGameCenterToken(googleSignInId)
        }

        val appInstanceId = intent.getStringExtra("gc_app_instance_id")
        if (appInstanceId != null && appInstanceId.isNotEmpty()) {
            activity.lifecycleHelper.putString("GameCenterRelated", "AppInstanceId", appInstanceId)
        }

        // When connect_method is missing it defaults to -1 and neither branch runs. Case 0 stores
        // username and password as given. Case 3 flags a sync check and stores an empty token if
        // game_center_sync_check is absent.
        when (intent.getIntExtra("connect_method", -1)) {
            0 -> {
                activity.lifecycleHelper.setUsername(intent.getStringExtra("username"))
                activity.lifecycleHelper.setPassword(intent.getStringExtra("password"))
            }
            3 -> {
                activity.lifecycleHelper.putBoolean("FenneTia_UserInformation", "GcSyncCheckNeeded", true)
                activity.lifecycleHelper.setGameCenterToken(intent.getStringExtra("game_center_sync_check") ?: "")
            }
        }

        // This callback is either called directly below or handed to SplashMigrationStarter.
        val callback = {
            activity.mainApplication.runWhenNetworkAvailable()
        }

        // Only these two packages consider migration. Every other package goes straight to the
        // callback.
        if (activity.packageName == "free.solitaire.card.games.jp" || activity.packageName == "free.solitaire.card.games.lite.jp") {
            val needToGetGpTokenFromV1V2V3: Boolean
            // An existing token or stored credentials rules out the lookup. For example, a token
            // taken from the intent earlier already makes this branch true.
            if (activity.lifecycleHelper.gameCenterToken.isNotEmpty()) {
                Log.d("SplashActivityLog", "No need to query Gc token from V1, V2, V3. Has Gc token already")
                needToGetGpTokenFromV1V2V3 = false
            } else if (activity.lifecycleHelper.hasCredentials()) {
                Log.d("SplashActivityLog", "No need to query Gc token from V1, V2, V3. Has anonymous account already.")
                needToGetGpTokenFromV1V2V3 = false
            } else {
                needToGetGpTokenFromV1V2V3 = true
            }

            if (needToGetGpTokenFromV1V2V3) {
                // Candidates are checked in list order and the first one installed with
                // versionCode >= 10088 is used. A missing package throws NameNotFoundException and
                // counts as not eligible. With the first at 10087 and the second at 10090, the
                // second is chosen.
                val pkgName = listOf(
                    "free.solitaire.card.game.jp",
                    "com.free.klondike.classic.solitaire.easy.card.game",
                )
                    .firstOrNull {
                        try {
                            // Older version should not be checked
                            val versionCode = activity.packageManager.getPackageInfo(it, 0).versionCode
                            versionCode >= 10088
                        } catch (e: PackageManager.NameNotFoundException) {
                            false
                        }
                    }
                if (pkgName == null) {
                    Log.d("SplashActivityLog", "Not query Gc token from V1, V2, V3 because they are not found in phone")
                    callback.invoke()
                } else {
                    val migrationStarter = SplashMigrationStarter(activity, pkgName,callback)
                    // The dialog job runs in its own coroutine, so this call goes on to billing
                    // setup without waiting for the migration.
                    activity.lifecycleScope.launch {
                        dataMigrationDialogJob(activity, migrationStarter)
                    }
                }
            } else {
                callback.invoke()
            }
        } else {
            Log.d("SplashActivityLog", "No need to query Gc token from V1, V2, V3. Only V4 or V5 need to query Gc Token. packageName(${activity.packageName})")
            callback.invoke()
        }

        // Analytics and billing setup run on every path, whatever was decided about migration.
        activity.analytics.setUserProperty("user_gc", "new")
        activity.mainApplication.getBillingHelper().initConnection()
        activity.mainApplication.getBillingHelper().refreshPurchase(false)

        val intent2 = Intent(activity, MainActivity::class.java)
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

        val preferences = activity.lifecycleHelper
        // The letter appears only when a URL is stored and it has not been shown yet. The shown
        // flag is written before the dialog opens.
        val imageUrl = preferences.getStringOrDefault("HelpersLetter", "HelpersLetterUrl", null)
        if (imageUrl != null) {
            if (!preferences.getBoolean("HelpersLetter", "HelpersLetterHasShown", false)) {
                preferences.putBoolean("HelpersLetter", "HelpersLetterHasShown", true)

                // The fragment transaction runs on the main thread. suspendCoroutine holds this
                // call until the dialog's pendingRequest resumes it, so startup does not continue
                // if that is never called.
                withContext(Dispatchers.Main) {
                    val message = preferences.getStringOrDefault("HelpersLetter", "HelpersLetterWord", null)
                    suspendCoroutine { cont: Continuation<Unit> ->
                        val fragment = LetterDialog()
                        fragment.imageUrl = imageUrl
                        fragment.message = message
                        fragment.pendingRequest = {
                            cont.resume(Unit)
                        }

                        activity.supportFragmentManager.beginTransaction().run {
                            add(fragment, null)
                            commit()
                        }
                    }
                }
            }
        }

        // Wait until login succeeds or reports that the account has been transferred
        do {
            // The loop always waits at least one 600 ms delay. It stops once the helper is logged
            // in or reports error code 1.
            delay(600L)
        } while (!activity.mainApplication.getGcHelper().loggedIn && activity.mainApplication.getGcHelper().loginErrorCode != 1)
        // When the loop exits, the helper is either logged in or has code 1. The else branch runs
        // only when it is not logged in and the code is 1.
        if (activity.mainApplication.getGcHelper().loggedIn || activity.mainApplication.getGcHelper().loginErrorCode != 1) {
            withContext(Dispatchers.Main) {
                activity.startActivity(intent2)
                activity.finish()
            }
        } else {
            Log.d("SplashActivityLog", "Detect login failed. Account has been transferred")
            withContext(Dispatchers.Main) {
                // On this path the activity neither navigates nor finishes, and the dialog cannot
                // be cancelled.
                MessageDialog(activity).run {
                    setTitleText("データの移行完了")
                    setMessage("最新バージョンにデータが移行されました！最新バージョンでご利用をお願いいたします。")
                    setCancelable(false)
                    show()
                }
            }
        }
    }
}
