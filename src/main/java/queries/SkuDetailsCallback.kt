/*
 * Filters billing product-detail answers so that only the newest query's first result is stored on
 * the helper.
 */
package queries

import app.billing.BillingHelper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Answer to BillingHelper.querySkuDetails number [requestId]: only the newest query may set the
 * helper's skuDetails, so a late answer for an older product id is dropped.
 */
class SkuDetailsCallback(private val helper: BillingHelper, private val requestId: Int) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // The counter already stands one past the newest id: with the counter at 5, only requestId
        // 4 writes. A null or empty list stores null.
        if (requestId == helper.requestCounter.get() - 1) {
            helper.skuDetails = skuDetailsList?.firstOrNull()
        }
    }
}
