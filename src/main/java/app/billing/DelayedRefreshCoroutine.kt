/*
 * Waits 15 seconds, reloads purchases without updating status, then acknowledges them.
 */
package app.billing

import kotlinx.coroutines.delay

suspend fun delayedRefresh(helper: BillingHelper) {
    delay(15000)
    helper.refreshPurchase(false)
    helper.acknowledgePurchases()
}
