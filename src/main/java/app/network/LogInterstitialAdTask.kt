/*
 * Reports an interstitial ad event's price, as a Float, through the given FenneTiaApi's taichi
 * Retrofit client when run is called.
 */
package app.network

import app.ads.AdHelper
import app.fennetia.sdk.control.LogInterstitialAdControl

class LogInterstitialAdTask(
    private val api: FenneTiaApi,
    private val adEvent: AdHelper.AdStatus
) {

    suspend fun run() {
        LogInterstitialAdControl.start(
            api.context, api.taichiService, adEvent.price.toFloat()
        )
    }

}
