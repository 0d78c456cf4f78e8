/*
 * Sets up shared services when the process starts: the local Room database and preferences,
 * Firebase and Crashlytics, OneSignal, Flurry, the install referrer, then GcHelper and
 * BillingHelper, which share the app-wide main coroutine scope. Other code reaches the helpers
 * through the getters, and reaches ad state through stateHelper, which starts null. Billing
 * results pass through PurchaseCallback, which switches ads on or off and starts purchase
 * verification in the background. runWhenNetworkAvailable registers one connectivity callback per
 * process that tells GcHelper the connection has resumed.
 */
package com.galrafen.klondike.app

import app.ads.AdHelper
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.util.Log
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Process
import android.text.TextUtils
import app.billing.BillingHelper
import com.android.billingclient.api.Purchase
import com.android.installreferrer.api.InstallReferrerClient
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.galrafen.klondike.app.db.LocalDatabase
import com.onesignal.OneSignal
import app.gc.GcHelper
import app.bootstrap.TypedCallback
import androidx.room.Room
import app.network.InstallReferrerHandler
import app.network.InstallReferrerListener
import com.flurry.android.FlurryAgent
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class MainApplication: Application() {
    /**
     * MainScope runs on the main dispatcher with a SupervisorJob, so one failing child does not
     * cancel the others; GcHelper and BillingHelper are given this same scope.
     */
    val scope: CoroutineScope = MainScope() + CoroutineName("MainApplication")
    /**
     * lateinit and assigned in onCreate, so getGcHelper and getBillingHelper throw if called
     * before onCreate has run.
     */
    internal lateinit var gcHelper: GcHelper
    var stateHelper: AdHelper? = null
    internal lateinit var billingHelper: BillingHelper

    fun getGcHelper(): GcHelper {
        return gcHelper
    }

    fun getBillingHelper(): BillingHelper {
        return billingHelper
    }

    /**
     * While stateHelper is null, this returns a freshly built default AdsData.
     */
    fun getCurrentState(): AdHelper.AdsData {
        return stateHelper?.getAdsData() ?: AdHelper.AdsData()
    }

    /**
     * The first call registers a callback for any network, since the request has no constraints.
     * Each later call skips registration and calls connectionResumed right away, so the method
     * fires on every onAvailable and on every repeat call.
     */
    fun runWhenNetworkAvailable() {
        if (networkCallbackRegistered) {
            this.getGcHelper().connectionResumed()
            return
        }
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                this@MainApplication.getGcHelper().connectionResumed()
            }
        }
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        networkCallbackRegistered = true
    }

    override fun onCreate() {
        super.onCreate()
        // LocalDatabase is prepared before anything else in onCreate, ahead of the refillTickets
        // call and the preference edit further down.
        LocalDatabase.sharedPref =
            this.getSharedPreferences("localGames", Context.MODE_PRIVATE)
        // The database file is 'solitaire_local'; MIGRATION_1_2 lets Room upgrade an existing
        // version-1 database instead of failing to open it.
        LocalDatabase.roomDb = Room.databaseBuilder(this.applicationContext,
            LocalDatabase.LocalRoomDatabase::class.java,
            "solitaire_local"
        )
            .addMigrations(LocalDatabase.MIGRATION_1_2)
            .build()
        LocalDatabase.refillTickets(false)

        FirebaseApp.initializeApp(this)
        // enable by default
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Check app process
        if (!analyticsInitialized) {
            // Only a process whose name matches the app package turns analytics on. If
            // runningAppProcesses is null or empty, foundPid stays false, analytics stays off and
            // the flag stays unset, so the check repeats on the next onCreate.
            val myPID = Process.myPid()
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var foundPid = false
            val processes = manager.runningAppProcesses
            if (processes != null && !processes.isEmpty()) {
                for (processInfo in processes) {
                    if (processInfo.pid == myPID) {
                        if (TextUtils.equals(
                                processInfo.processName,
                                "com.free.klondike.classic.solitaire.easy.card.game"
                            )
                        ) {
                            foundPid = true
                            break
                        }
                    }
                }
            }
            if (foundPid) {
                Firebase.analytics.setAnalyticsCollectionEnabled(true)
                // Because this is a companion flag, the check is skipped for the rest of the
                // process once it has succeeded.
                analyticsInitialized = true
            }
        }

        // init OneSignal
        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.onesignal_app_id))
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)

        OneSignal.setNotificationOpenedHandler(TypedCallback(this))

        // init Flurry
        val apiKey = getString(R.string.flurry_api_key)
        // A blank flurry_api_key throws out of onCreate and stops app start.
        if (TextUtils.isEmpty(apiKey)) {
            throw IllegalArgumentException("API key not specified")
        } else {
            // Sessions continue if the app returns within 10 seconds; Flurry's own logging is off,
            // and it captures uncaught exceptions.
            FlurryAgent.Builder()
                .withLogEnabled(false)
                .withLogLevel(Log.WARN)
                .withContinueSessionMillis(10000L)
                .withCaptureUncaughtExceptions(true)
                .build(this, apiKey)
        }

        // Google install referrer
        val referrerClient = InstallReferrerHandler()
        // The handler's client must be set before startConnection; the listener is given both the
        // handler and this application.
        referrerClient.referrerClient = InstallReferrerClient.newBuilder(this).build()
        val referrerStateListener = InstallReferrerListener(referrerClient, this)
        referrerClient.referrerClient.startConnection(referrerStateListener)

        // Must be assigned before getGcHelper or runWhenNetworkAvailable is called.
        gcHelper = GcHelper(this, scope)

        // Reset the stored purchase flag
        val editor = LocalDatabase.sharedPref.edit()
        editor.putBoolean("purchaseSet", false)
        editor.apply()

        // Init billing
        billingHelper = BillingHelper(this, scope)
        billingHelper.addListener(PurchaseCallback())
    }

    /**
     * Passed to BillingHelper.addListener and invoked with (noAds, purchase). For example,
     * noAds=true sets adsEnabled to false and applies it to the AdHelper if one exists; then
     * verifyPurchase runs for the purchase on the IO dispatcher.
     */
    inner class PurchaseCallback : (Boolean, Purchase?) -> Unit {
        private var purchaseJob: Job? = null

        override fun invoke(noAds: Boolean, p: Purchase?) {
            val sh = stateHelper
            if (sh != null) {
                sh.adsEnabled = !noAds
                sh.applyAdsEnabled(sh.adsEnabled)
            }
            // Cancelling first keeps only the latest verification running; p may be null and is
            // passed through unchanged.
            purchaseJob?.cancel(null)
            purchaseJob = scope.launch(Dispatchers.IO) { verifyPurchase(p) }
        }
    }

    companion object {
        /**
         * Process-wide flags: they survive for the life of the process and start false again after
         * a restart.
         */
        var analyticsInitialized = false
        var networkCallbackRegistered = false
    }
}
