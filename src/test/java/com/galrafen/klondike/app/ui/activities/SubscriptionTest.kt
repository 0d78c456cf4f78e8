/*
 * Opens SubscriptionActivity from MainActivity in two ways and checks what it shows. In the first
 * test the entry tab's bubble button starts the screen, which AppHost's runUntil launches.
 * skuDetails is then set by hand so the Subscribe button goes on to the billing flow, and the
 * attempt must leave no purchase behind. In the second test a purchase is fed straight into the
 * app's BillingHelper through PurchasesUpdatedCallback, so the main screen offers the subscribed
 * button. That button opens the subscribed page, whose manage button sends an ACTION_VIEW intent
 * for the product's Play Store subscription page.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.Intent
import android.view.View
import callbacks.PurchasesUpdatedCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.free.klondike.classic.solitaire.easy.card.game.R
import host.AppHost
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The remove-ads subscription screen: its offer, a purchase attempt, and the subscribed page. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private val host = AppHost()

    @After fun tearDown() = host.stop()

    private fun main(): MainActivity {
        host.launch(SplashActivity::class.java)
        return host.runUntil(60_000) { it is MainActivity } as MainActivity
    }

    @Test fun offerIsPricedByRemoteIndexAndAPurchaseAttemptStaysUnpaid() {
        val main = main()
        // The entry tab offers the subscription in its bubble.
        assertTrue(main.findViewById<View>(R.id.dialogEnterSubscription)!!.isShown)
        main.findViewById<View>(R.id.buttonEnterSubscription)!!.performClick()
        // On timeout runUntil returns the activity still shown, so a missing screen fails at this
        // cast rather than in the wait.
        val sub = host.runUntil(15_000) { it is SubscriptionActivity } as SubscriptionActivity
        assertTrue(host.visibleTexts().contains(sub.getString(R.string.subscription_price_3)))
        assertFalse(sub.checkBox.isShown)
        // The product the store would describe (no purchase): Subscribe then runs launchBillingFlow.
        sub.billingHelper.skuDetails = SkuDetails("""{"productId":"ad_remove_3","type":"subs","price":"490","price_amount_micros":490000000,"price_currency_code":"JPY"}""")
        sub.findViewById<View>(R.id.subscribeButton2)!!.performClick()
        host.runUntil(1_000) { false }
        // The attempt ends in the connection_lost toast, and the screen stays open with adRemoved
        // still false.
        assertEquals(sub.getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast())
        assertFalse(sub.isFinishing || sub.billingHelper.adRemoved)
    }

    @Test fun aPurchaseShowsTheSubscribedPageWhoseManageOpensTheStore() {
        val main = main()
        // The test's own purchase, through BillingHelper's purchase-update path.
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"ad_remove_3","purchaseTime":1,"purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "sig")
        // Response code 0 is the billing library's BillingResponseCode.OK, so the callback handles
        // the list as a successful purchase.
        PurchasesUpdatedCallback(main.mainApp.getBillingHelper())
            .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(purchase))
        host.runUntil(1_000) { false }
        main.findViewById<View>(R.id.buttonSubscribed)!!.performClick()
        val sub = host.runUntil(15_000) { it is SubscriptionActivity }!!
        sub.findViewById<View>(R.id.subscribeButton1)!!.performClick()
        // runUntil is not called after the click on purpose: each of its passes takes the next
        // started intent and drops one with no component, such as this ACTION_VIEW, so the intent
        // has to be read straight from the shadow application here.
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/account/subscriptions?sku=ad_remove_3"))
    }
}
