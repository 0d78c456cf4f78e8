/*
 * Stores a purchase's order id and current price index under the "purchase" node of the remote
 * database, retrying every five seconds until the write reports success. After a successful write
 * it sets the local "purchaseSet" preference. A price index that is non-zero and differs from the
 * configured price adds an "anomaly" flag to every write.
 */
package com.galrafen.klondike.app

import androidx.core.content.edit
import app.daily.FirebaseDatabase
import app.daily.SuccessListener
import com.android.billingclient.api.Purchase
import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.delay
import kotlin.coroutines.suspendCoroutine

suspend fun MainApplication.verifyPurchase(purchase: Purchase?) {
    // Decided once before the loop, so every retry sends the same flag even if the price index
    // changes later.
    var anomaly = false

    if (getBillingHelper().priceIndex != 0 && getBillingHelper().priceIndex != getBillingHelper().priceConfig) {
        // the reported price differs from the expected one
        anomaly = true
    }

    while (true) {
        val price = getBillingHelper().priceIndex
        val pid = purchase?.orderId

        val reference = FirebaseDatabase.rootRef?.child("purchase")
        // A missing root reference counts as a failed save, so the loop waits and tries again.
        val saved = if (reference == null) {
            false
        } else {
            // Suspends until the completion listener resumes the continuation with a Boolean
            // success result.
            suspendCoroutine<Boolean> { continuation ->
                val data = mutableMapOf<String, Any?>("order_id" to pid, "price" to price)
                if (anomaly) {
                    data["anomaly"] = true
                }
                reference.updateChildren(data).addOnCompleteListener(SuccessListener(continuation))
            }
        }

        if (saved) {
            // Set only after a confirmed save, so the local flag never claims a purchase the
            // server did not accept.
            LocalDatabase.sharedPref.edit { putBoolean("purchaseSet", true) }
            break
        }

        // retry until the purchase is stored
        delay(5000)
    }
}
