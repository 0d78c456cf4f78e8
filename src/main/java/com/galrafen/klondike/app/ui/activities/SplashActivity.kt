/*
 * Runs the splash screen. onCreate starts a remote config fetch-and-activate whose completion goes
 * to SplashCompleteListener, and launches SplashInitJob on a background dispatcher inside a main
 * scope that onDestroy cancels. queryGcTokenAndNavigate turns an activity-result round trip into a
 * suspend call: it parks its continuation in gcTokenContinuation and launches another package's
 * MainActivity, and the result callback resumes it with the token or null. A non-empty token is
 * saved to prefs, any other result logs a failure event, and done runs either way.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.SplashCompleteListener
import app.callbacks.SplashInitJob
import com.facebook.appevents.AppEventsLogger
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.remoteconfig.remoteConfig
import com.galrafen.klondike.app.MainApplication
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.network.FenneTiaPrefs
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashActivity : AppCompatActivity() {
    val lifecycleHelper = FenneTiaPrefs(this)
    /**
     * Cancelled in onDestroy, so the init job stops with the activity.
     */
    val scope = MainScope() + CoroutineName("SplashActivity")

    lateinit var mainApplication: MainApplication
    lateinit var analytics: FirebaseAnalytics

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires.
     */
    private val gcTokenLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val token = when {
            // A cancelled result or a missing extra both yield null.
            result.resultCode != RESULT_OK -> null
            else -> result.data?.getStringExtra("gc_token")
        }
        // If no query is waiting, the result is dropped.
        gcTokenContinuation?.resume(token)
    }
    @JvmField var gcTokenContinuation: Continuation<String?>? = null

    // Asks the given package for its token and stores it before continuing with [done].
    suspend fun queryGcTokenAndNavigate(packageName: String, done: () -> Unit) {
        Log.d("SplashActivityLog", "query gc token from packageName($packageName)")
        val intent = Intent(Intent.ACTION_MAIN).apply {
            putExtra("request_gc_token", true)
            // The explicit class name means only that package's activity answers.
            component = ComponentName(packageName, "com.galrafen.klondike.app.ui.activities.MainActivity")
        }
        val token: String? = suspendCoroutine { cont ->
            gcTokenContinuation = cont
            gcTokenLauncher.launch(intent)
        }
        // An empty token is handled the same as a failed query.
        if (token.isNullOrEmpty()) {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(this).logEvent("query_gc_token_failed", bundle)
            AppEventsLogger.newLogger(this).logEvent("query_gc_token_failed", bundle)
            Log.d("EventLogManager", "log event query_gc_token_failed, $bundle")
        } else {
            lifecycleHelper.setGameCenterToken(token)
            // The same token is also stored as the campaign name.
            lifecycleHelper.setCampaignName(token)
            lifecycleHelper.setMediumName("Upgrade_Game")
        }
        // Runs on both paths, so navigation goes on even without a token.
        done()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setVisible(true)
        mainApplication = application as MainApplication
        analytics = Firebase.analytics
        val remoteConfig = Firebase.remoteConfig
        // Both success and failure reach the listener.
        remoteConfig.fetchAndActivate().addOnCompleteListener(SplashCompleteListener(this))
        // Init work runs off the main thread while the config fetch is in flight.
        scope.launch(Dispatchers.Default) {
            SplashInitJob(this@SplashActivity)()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    companion object {
        const val EMPTY_STATE = 0
    }
}
