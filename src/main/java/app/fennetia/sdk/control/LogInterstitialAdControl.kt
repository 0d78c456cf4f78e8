/*
 * Sends one interstitial_ad_revenue event that carries the given price as it is; unlike
 * updateRevenue, it leaves the stored running total unchanged.
 */
package app.fennetia.sdk.control

import android.content.Context
import retrofit2.Retrofit

/**
 * Reports one shown interstitial and its revenue to the Google Analytics measurement protocol
 * (see UpdateRevenueControl for when it is sent).
 */
object LogInterstitialAdControl {
    suspend fun start(context: Context, retrofit: Retrofit, price: Float): Boolean =
        UpdateRevenueControl.sendEvent(context, retrofit, "interstitial_ad_revenue", price)
}
