/*
 * Reports a rewarded ad's price, as a Float, through UpdateRevenueControl using FenneTiaApi's
 * context and service.
 */
package app.network

import app.ads.AdHelper
import app.fennetia.sdk.control.UpdateRevenueControl

suspend fun FenneTiaApi.logRewardedAd(reward: AdHelper.AdStatus) {
    UpdateRevenueControl.updateRevenue(context, taichiService, reward.price.toFloat())
}
