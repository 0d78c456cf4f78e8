/*
 * Only an OK result with a non-null list changes anything; cancels, errors and null lists are
 * ignored.
 */
package callbacks

import app.billing.BillingHelper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Billing client listener for purchases made in the purchase flow: a successful result replaces
 * the helper's purchases, which updateAdRemoved then checks, stores and acknowledges.
 */
class PurchasesUpdatedCallback(private val helper: BillingHelper) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // The new list replaces the helper's purchases, and it must be set before
            // updateAdRemoved reads it.
            helper.purchases = purchases
            helper.updateAdRemoved()
        }
    }
}
