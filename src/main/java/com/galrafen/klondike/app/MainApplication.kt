package com.galrafen.klondike.app

import app.ads.AdHelper
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Process
import android.text.TextUtils
import app.billing.BillingHelper
import com.android.billingclient.api.Purchase
import com.android.installreferrer.api.InstallReferrerClient
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.android.gms.tasks.TaskCompletionSource
import com.galrafen.klondike.app.db.LocalDatabase
import com.onesignal.c3_2
import com.onesignal.j4_2
import app.gc.GcHelper
import app.bootstrap.f_2
import app.bootstrap.w_2
import helpers.InstallReferrerTracker
import helpers.ReferrerStateListener
import j3.e5_2
import j3.h0_2
import j3.l1_2
import j3.p6_2
import j3.t0_2
import j3.v2_2
import java.util.Objects
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus
import nd.n0_2

/**
 * Process-wide holder for the helpers. gcHelper and billingHelper are lateinit and assigned only
 * in onCreate, so their getters throw if called before onCreate has run.
 */
class MainApplication: Application() {
    /**
     * Lives as long as the process; nothing in this class cancels it.
     */
    val scope: CoroutineScope = j4_2.a() + CoroutineName("MainApplication")
    private lateinit var gcHelper: GcHelper
    /**
     * Assigned from outside. While null, getCurrentState returns a default AdsData and
     * PurchaseCallback skips the ad toggle.
     */
    var stateHelper: AdHelper? = null
    private lateinit var billingHelper: BillingHelper

    fun getGcHelper(): GcHelper {
        return gcHelper
    }

    fun getBillingHelper(): BillingHelper {
        return billingHelper
    }

    fun getCurrentState(): AdHelper.AdsData {
        return stateHelper?.getAdsData() ?: AdHelper.AdsData()
    }

    /**
     * At most one callback is registered per process, because the flag lives in the companion
     * object. Later calls connect right away instead of registering again. The callback connects
     * on every network that becomes available and is never unregistered.
     */
    fun runWhenNetworkAvailable() {
        if (networkCallbackRegistered) {
            this.getGcHelper().connect()
            return
        }
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                this@MainApplication.getGcHelper().connect()
            }
        }
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        // Set only after registration returns, so if registerNetworkCallback throws, the next call
        // tries again.
        networkCallbackRegistered = true
    }

    override fun onCreate() {
        super.onCreate()
        // Preferences and the Room database are assigned before refillTickets runs, so both are
        // set by then.
        val localDb = LocalDatabase.instance
        LocalDatabase.preferences =
            this.getSharedPreferences("localGames", Context.MODE_PRIVATE)
        LocalDatabase.roomDb = (w_2.a(this.applicationContext,
            LocalDatabase.LocalRoomDatabase::class.java,
            "solitaire_local"
        )
            .a(LocalDatabase.MIGRATION_1_2)
            .b() as LocalDatabase.LocalRoomDatabase)
        localDb.refillTickets(false)

        i7.e_2.h(this)
        val firebaseApp = i7.e_2.d()
        firebaseApp.b()
        val crashlytics = firebaseApp.d.a(u7.d_2::class.java)
        // Fails fast with this message when the component lookup returns null.
        Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.")
        val core = crashlytics.a

        // enable by default
        val enabled: Boolean? = true
        val arbiter = core.b
        synchronized(arbiter) {
            if (enabled != null) {
                arbiter.f = false
            }
            val collectionEnabled: Boolean? = if (enabled != null) {
                enabled
            } else {
                val app = arbiter.b
                app.b()
                arbiter.a(app.a)
            }
            arbiter.g = collectionEnabled
            val crashlyticsEditor = arbiter.a.edit()
            if (enabled != null) {
                crashlyticsEditor.putBoolean("firebase_crashlytics_collection_enabled", true)
            } else {
                crashlyticsEditor.remove("firebase_crashlytics_collection_enabled")
            }
            crashlyticsEditor.apply()
            // When b() is true and e is false, d is completed once and e is set. When b() is false
            // after that, d is replaced by a new, uncompleted TaskCompletionSource and e is
            // cleared.
            synchronized(arbiter.c) {
                if (arbiter.b()) {
                    if (!arbiter.e) {
                        arbiter.d.trySetResult(null)
                        arbiter.e = true
                    }
                } else if (arbiter.e) {
                    arbiter.d = TaskCompletionSource()
                    arbiter.e = false
                }
            }
        }

        // Check app process
        if (!analyticsInitialized) {
            // Runs only in the process named after the package, so other processes of the app skip
            // it. If runningAppProcesses is null or empty, nothing runs and the flag stays false.
            // It can be tried again on a later onCreate.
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
                d.a_2.h(o9.a_2.a).a(true)
                analyticsInitialized = true
            }
        }

        // init OneSignal
        c3_2.A(this)
        c3_2.Q(getString(R.string.onesignal_app_id))
        c3_2.U(true)

        c3_2.n = f_2(this)
        if (c3_2.o) {
            c3_2.i()
        }

        // init Flurry
        val certificatePins = ArrayList<i3.e_2>()
        val apiKey = getString(R.string.flurry_api_key)
        // If this check fails, the whole block is skipped. A blank flurry_api_key throws out of
        // onCreate and stops app start.
        if (i3.b_2.a()) {
            if (TextUtils.isEmpty(apiKey)) {
                throw IllegalArgumentException("API key not specified")
            } else {
                h0_2.a = this.applicationContext
                t0_2.a().b = apiKey
                val flurry = j3.a_2.l()
                if (j3.a_2.j.get()) {
                    l1_2.a(2, "FlurryAgentImpl", "Invalid call to Init. Flurry is already initialized")
                } else {
                    l1_2.a(2, "FlurryAgentImpl", "Initializing Flurry SDK")
                    if (j3.a_2.j.get()) {
                        l1_2.a(
                            2,
                            "FlurryAgentImpl",
                            "Invalid call to register. Flurry is already initialized"
                        )
                    } else {
                        flurry.i = certificatePins
                    }

                    v2_2.a()
                    flurry.e(j3.a_2.d(flurry, this, certificatePins))

                    // lazily created shared instance
                    val s = synchronized(e5_2::class.java) {
                        if (e5_2.p == null) {
                            e5_2.p = e5_2()
                        }
                        e5_2.p
                    }
                    val pMessageProvider = p6_2.a()
                    // When this returns null, none of the fifteen values are copied.
                    if (pMessageProvider != null) {
                        pMessageProvider.a.j(s.g)
                        pMessageProvider.b.j(s.h)
                        pMessageProvider.c.j(s.e)
                        pMessageProvider.d.j(s.f)
                        pMessageProvider.e.j(s.k)
                        pMessageProvider.f.j(s.c)
                        pMessageProvider.g.j(s.d)
                        pMessageProvider.h.j(s.j)
                        pMessageProvider.i.j(s.a)
                        pMessageProvider.j.j(s.i)
                        pMessageProvider.k.j(s.b)
                        pMessageProvider.l.j(s.l)
                        pMessageProvider.n.j(s.m)
                        pMessageProvider.o.j(s.n)
                        pMessageProvider.p.j(s.o)
                    }

                    val keyHolder = t0_2.a()
                    // Falls back to the key stored earlier when a is null or empty.
                    if (TextUtils.isEmpty(keyHolder.a)) {
                        keyHolder.a = keyHolder.b
                    }
                    p6_2.a().i.a()
                    p6_2.a().f.k = true

                    l1_2.a = false
                    l1_2.b = 5
                    flurry.e(j3.a_2.b(flurry, 10000L, null))
                    flurry.e(j3.a_2.g(flurry, true, false))
                    flurry.e(j3.a_2.e(flurry, 0, this))
                    flurry.e(j3.a_2.f(flurry, false))

                    // Set last, so a throw in any step above leaves it false.
                    j3.a_2.j.set(true)
                }
            }
        }

        // Google install referrer
        val referrerClient = InstallReferrerTracker()
        // The client must be assigned before the listener is built, because the listener receives
        // the tracker. Results arrive asynchronously through the listener.
        referrerClient.client = InstallReferrerClient.newBuilder(this).build()
        val referrerStateListener = ReferrerStateListener(referrerClient, this)
        referrerClient.client.startConnection(referrerStateListener)

        // Assigned here, so runWhenNetworkAvailable called before this point would throw.
        gcHelper = GcHelper(this, scope)

        // Reset the stored purchase flag
        val editor = LocalDatabase.instance.getSharedPref().edit()
        // Cleared on every process start, so a true value from an earlier run never carries into
        // this one.
        editor.putBoolean("purchaseSet", false)
        editor.apply()

        // Init billing
        billingHelper = BillingHelper(this, scope)
        billingHelper.setPurchaseListener(PurchaseCallback())
    }

    /**
     * Passed to setPurchaseListener. noAds = true turns ads off when a state helper exists.
     */
    inner class PurchaseCallback : (Boolean, Purchase) -> Unit {
        private var purchaseJob: Job? = null

        override fun invoke(noAds: Boolean, p: Purchase) {
            val sh = stateHelper
            if (sh != null) {
                sh.adsEnabled = !noAds
                sh.applyAdsEnabled(sh.adsEnabled)
            }
            // The previous job is cancelled before a new one is launched, so only the newest job
            // is left uncancelled.
            purchaseJob?.cancel(null)
            purchaseJob = d.a_2.j(scope, n0_2.b, 0, PurchaseUpdateTask(this@MainApplication, p, null), 2, null)
        }
    }

    /**
     * Static per process, and reset when the process restarts.
     */
    companion object {
        var analyticsInitialized = false
        var networkCallbackRegistered = false
    }
}
