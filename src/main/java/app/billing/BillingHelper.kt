/*
 * Tracks an ad-removal subscription through Play Billing and decides when an ad may show.
 * initConnection starts the client; after a successful setup it queries product details and starts
 * a loop that reloads purchases. Each reload stores the list in purchases, and updateAdRemoved
 * then acknowledges purchases, picks the owned product, saves adRemoved and notifies listeners.
 * loadPriceConfig must run first, because updateAdRemoved does nothing until configLoaded is set.
 * shouldShowAd combines priceConfig and adRemoved with game counters kept in shared preferences.
 */
package app.billing

import android.content.Context
import android.util.Log
import app.bootstrap.TypedCallback
import callbacks.PurchasesUpdatedCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import pricing.PriceResources
import queries.SkuDetailsCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

/**
 * The scope runs the refresh loop, the reconnect delay and every acknowledgement call.
 */
class BillingHelper(
    val context: Context, val scope: CoroutineScope
)  {
    // Notified with the ad-removed status and the active purchase.
    val listeners = HashSet<(Boolean, Purchase?) -> Unit>()

    // Loaded from remote config. 0 disables ads.
    var priceConfig = 0

    // If not purchased, set adRemoved as false.
    var adRemoved = LocalDatabase.sharedPref.getBoolean("adRemoved", false)

    var skuDetails: SkuDetails? = null
    /**
     * Null until the first reload finishes; while null, updateAdRemoved returns early and
     * acknowledgePurchases does nothing.
     */
    var purchases: List<Purchase>? = null

    /**
     * Set only by loadPriceConfig; until then reloads leave adRemoved at its stored value.
     */
    var configLoaded = false
    // Selects the product id, 1 to 3.
    var priceIndex = 2
    /**
     * Recomputed on each read, so it follows any priceIndex change made by loadPriceConfig or
     * updateAdRemoved.
     */
    val priceId get() = context.getString(PriceResources.idOf(priceIndex))

    /**
     * Pending purchases are allowed here; updateAdRemoved and acknowledgePurchases skip them.
     */
    val billingClient: BillingClient =
        BillingClient.newBuilder(context).setListener(PurchasesUpdatedCallback(this)).enablePendingPurchases().build()

    /**
     * Set while a connection attempt is in flight; cleared when setup finishes or the service
     * disconnects.
     */
    val connecting = AtomicBoolean(false)
    /**
     * Starts at 1; each querySkuDetails takes the next id and hands it to SkuDetailsCallback.
     */
    val requestCounter = AtomicInteger(1)

    var retryCount = 0
    /**
     * Cancelled and cleared on disconnect, so a reconnect does not leave two refresh loops
     * running.
     */
    var connectionJob: Job? = null

    fun initConnection() {
        if (billingClient.isReady) return
        // getAndSet checks and claims in one atomic step, so concurrent callers start only one
        // connection.
        if (!connecting.getAndSet(true)) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d("BillingHelper", "Billing connected " + billingResult.debugMessage)
                    // A non-OK result schedules no retry here; connecting is still cleared, so a
                    // later call can try again.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        querySkuDetails()
                        // Refresh purchases now and then every minute.
                        connectionJob = scope.launch {
                            refreshPurchase(true)
                            while (true) {
                                delay(60000)
                                refreshPurchase(true)
                            }
                        }
                    }
                    connecting.set(false)
                }

                override fun onBillingServiceDisconnected() {
                    Log.d("BillingHelper", "Billing disconnected")
                    connecting.set(false)
                    connectionJob?.cancel()
                    connectionJob = null
                    // Retries after 5 seconds; initConnection returns at once if the client is
                    // ready by then.
                    scope.launch(Dispatchers.IO) {
                        delay(5000)
                        initConnection()
                    }
                }
            })
        }
    }

    fun addListener(listener: (Boolean, Purchase?) -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: (Boolean, Purchase?) -> Unit) {
        listeners -= listener
    }

    fun loadPriceConfig() {
        // The remote value is a double and toInt truncates it, so 2.7 becomes 2.
        priceConfig = Firebase.remoteConfig.getDouble(context.getString(R.string.iap_ad_price_config)).toInt()
        // Any value outside 1 to 3 keeps the current index, so 0 with the default leaves index 2.
        priceIndex = when (priceConfig) {
            1 -> 1
            2 -> 2
            3 -> 3
            else -> priceIndex// 0 for free.
        }
        configLoaded = true
        // Details are queried again because priceId may have changed.
        querySkuDetails()
    }

    fun acknowledgePurchases() {
        // Pending purchases cannot be acknowledged, and acknowledged ones are skipped; each
        // remaining token gets its own IO call.
        purchases?.forEach { p ->
            if (p.purchaseState != Purchase.PurchaseState.PENDING && !p.isAcknowledged) {
                Log.d("BillingHelper", "Acknowledge start " + p)
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                acknowledgePurchaseParams.setPurchaseToken(p.purchaseToken)
                scope.launch(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), TypedCallback(this@BillingHelper))
                }
            }
        }
    }

    suspend fun refreshPurchase(ack: Boolean) {
        // Suspends until the query answers; the list replaces purchases whatever the result code.
        suspendCancellableCoroutine<Unit> {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, list -> purchases = list; it.resume(Unit) }
        }
        // With ack false only the list is stored, as delayedRefresh does before acknowledging.
        if (ack) {
            updateAdRemoved()
        }
    }

    fun updateAdRemoved() {
        if (!configLoaded) return
        acknowledgePurchases()
        val myPurchases = purchases ?: return
        val priceId = priceId
        // The stored value is read before being overwritten, so a change of status can be
        // detected.
        val adremoved = LocalDatabase.sharedPref.getBoolean("adRemoved", false)
        // Only the first non-pending purchase counts; a list holding only pending purchases gives
        // null, so ads stay on.
        val purchase = myPurchases.find { p: Purchase -> p.purchaseState != Purchase.PurchaseState.PENDING }
        var matched = true
        // If the owned product differs from the configured one, the index follows the purchase:
        // configured 2 but product 3 owned gives index 3.
        if (purchase != null && purchase.skus.first() != priceId) {
            priceIndex = when (purchase.skus.first()) {
                context.getString(R.string.product_id_ad_remove_1) -> 1
                context.getString(R.string.product_id_ad_remove_2) -> 2
                context.getString(R.string.product_id_ad_remove_3) -> 3
                else -> {
                    matched = false
                    priceIndex
                }
            }
        }
        // The purchase must be non-null and match a known product.
        val myAdremoved = purchase !== null && matched
        val editor = LocalDatabase.sharedPref.edit()
        editor.putBoolean("adRemoved", myAdremoved)
        editor.apply()
        adRemoved = myAdremoved
        Log.d(
            "BillingHelper", "Update database " + purchase + " " + adremoved + " " + myPurchases
        )
        // Listeners fire on a status change, or on every call while purchaseSet is unset; nothing
        // here sets that flag.
        if (adremoved != myAdremoved || !LocalDatabase.sharedPref.getBoolean("purchaseSet", false)) {
            listeners.forEach { it(myAdremoved, purchase) }
        }
    }

    fun querySkuDetails() {
        val requestId = requestCounter.getAndIncrement()
        val params = SkuDetailsParams.newBuilder()
        // Only the product for the current priceIndex is requested.
        val skuList = ArrayList<String>(listOf(priceId))
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build(), SkuDetailsCallback(this, requestId))
    }

    fun shouldShowAd(): Boolean {
        if (priceConfig != 0 && !adRemoved) {
            val time = System.currentTimeMillis()
            val localDataObject = LocalDatabase
            var showAd = false
            // While adRemoveNextTime lies in the future nothing is counted; its default of 0 never
            // blocks.
            if (localDataObject.sharedPref.getLong("adRemoveNextTime", 0) <= time) {
                // The first call after the window expires opens a new 22-hour window with count 1
                // and shows no ad.
                if (localDataObject.sharedPref.getLong("adGameTime", 0) < time) {
                    val editor = localDataObject.sharedPref.edit()
                    editor.putLong("adGameTime", time + 22 * 60 * 60 * 1000)
                    editor.apply()
                    val editor2 = localDataObject.sharedPref.edit()
                    editor2.putInt("adGameCount", 1)
                    editor2.apply()
                } else {
                    val count = localDataObject.sharedPref.getInt("adGameCount",  0) + 1
                    val editor2 = localDataObject.sharedPref.edit()
                    editor2.putInt("adGameCount", count)
                    editor2.apply()
                    // Counts repeat every 6, so within one window the 3rd, 9th, 15th calls show an
                    // ad.
                    showAd = count % 6 == 3
                }
            }
            if (showAd) return true
        }
        return false
    }
}
