/*
 * Shows the subscription offer while ads are not removed, and a subscribed screen once they are.
 * onCreate chooses the layout from billingHelper.adRemoved. On the offer screen it shows the price
 * tier and wires a subscribe listener, and on the subscribed screen it wires two other buttons. A
 * caller that asks for showCheckbox after ads are removed gets an immediate RESULT_CANCELED. While
 * the offer is shown, purchaseListener is registered between onStart and onStop, and a completed
 * purchase finishes the screen, returning the checkbox state when showCheckbox was asked for.
 */
package com.galrafen.klondike.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingHelper
import app.callbacks.ActionClickListener
import app.callbacks.SubscribeClickListener
import com.android.billingclient.api.Purchase
import com.free.klondike.classic.solitaire.easy.card.game.R
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.galrafen.klondike.app.MainApplication
import app.ui.listeners.ClickActionListener
import app.ui.listeners.DispatchClickListener

class SubscriptionActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any early return, so onStop can always use it.
     */
    lateinit var billingHelper: BillingHelper
    /**
     * Set by both layouts, but read only by purchaseListener when showCheckbox is true.
     */
    lateinit var checkBox: CheckBox
    /**
     * True only while ads are not removed; it gates listener registration in onStart.
     */
    private var observeBilling = false
    /**
     * Copied from the launching intent; it controls checkbox visibility and whether a purchase
     * returns a result.
     */
    @JvmField var showCheckbox = false
    /**
     * The Purchase argument is ignored, and a false flag leaves the screen open.
     */
    private val purchaseListener: (Boolean, Purchase?) -> Unit = { isPurchased, _ ->
        if (isPurchased) {
            if (showCheckbox) {
                // Callers that asked for the checkbox learn whether it was ticked.
                setResult(RESULT_OK, Intent().apply {
                    putExtra(
                        "notShowAgain",
                        checkBox.isChecked
                    )
                })
            }
            finish()
        }
    }

    // Fails the same way a view binding does when a required child view is missing.
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as MainApplication
        billingHelper = app.getBillingHelper()
        val billingClient = billingHelper.billingClient
        val analytics = Firebase.analytics
        // Listening for purchases only makes sense while ads are still shown.
        observeBilling = !billingHelper.adRemoved
        showCheckbox = intent.getBooleanExtra("showCheckbox", false)
        // This skips the prompt for a caller that already has the purchase; notShowAgain is
        // reported false.
        if (showCheckbox && !observeBilling) {
            setResult(RESULT_CANCELED, Intent().apply {
                putExtra(
                    "notShowAgain",
                    false
                )
            })
            finish()
            // Returning here keeps a layout from being inflated after finish.
            return
        }
        val eventType = when (showCheckbox) {
            true -> "subscription_activity_show"
            false -> "subscription_activity_enter"
        }
        analytics.logEvent(eventType, Bundle())
        when (observeBilling) {
            true -> {
                // The view is inflated without a parent and each lookup throws if its view is
                // missing, so a layout mismatch fails here rather than later.
                val mainView = layoutInflater.inflate(R.layout.activity_subscription, null, false)
                val background = findRequiredView<ImageView>(mainView, R.id.subscribeBackground)
                val body1 = findRequiredView<TextView>(mainView, R.id.subscribeBody1)
                val body2 = findRequiredView<TextView>(mainView, R.id.subscribeBody2)
                val body3 = findRequiredView<TextView>(mainView, R.id.subscribeBody3)
                val button1 = findRequiredView<ImageButton>(mainView, R.id.subscribeButton1)
                val button2 = findRequiredView<ImageButton>(mainView, R.id.subscribeButton2)
                val buttonText2 = findRequiredView<TextView>(mainView, R.id.subscribeButtonText2)
                val checkbox = findRequiredView<CheckBox>(mainView, R.id.subscribeCheckBox)
                val icon1 = findRequiredView<ImageView>(mainView, R.id.subscribeIcon1)
                val icon2 = findRequiredView<ImageView>(mainView, R.id.subscribeIcon2)
                val icon3 = findRequiredView<ImageView>(mainView, R.id.subscribeIcon3)
                val title = findRequiredView<TextView>(mainView, R.id.subscribeTitle)
                setContentView(mainView)
                checkBox = checkbox
                checkbox.apply {
                    // GONE rather than hidden, so the box takes no space when no checkbox was
                    // asked for.
                    visibility = when (showCheckbox) {
                        true -> View.VISIBLE
                        false -> View.GONE
                    }
                }
                // priceIndex counts from 1, so 1, 2 and 3 map to the three price strings;
                // priceIndex 2 gives 1 and subscription_price_2. Any other value throws and ends
                // onCreate.
                when (billingHelper.priceIndex - 1) {
                    0 -> R.string.subscription_price_1
                    1 -> R.string.subscription_price_2
                    2 -> R.string.subscription_price_3
                    else -> throw NoWhenBranchMatchedException()
                }.let(::getString).let(buttonText2::setText)
                button1.setOnClickListener(ClickActionListener(this))
                button2.setOnClickListener(
                    SubscribeClickListener(
                        this,
                        analytics,
                        billingClient
                    )
                )
            }

            false -> {
                val subscribed =
                    layoutInflater.inflate(R.layout.activity_subscription_subscribed, null, false)
                val background = findRequiredView<ImageView>(subscribed, R.id.subscribeBackground)
                val body = findRequiredView<TextView>(subscribed, R.id.subscribeBody)
                val button1 = findRequiredView<ImageButton>(subscribed, R.id.subscribeButton1)
                val button2 = findRequiredView<ImageButton>(subscribed, R.id.subscribeButton2)
                val buttonText1 = findRequiredView<TextView>(subscribed, R.id.subscribeButtonText1)
                val buttonText2 = findRequiredView<TextView>(subscribed, R.id.subscribeButtonText2)
                val checkbox = findRequiredView<CheckBox>(subscribed, R.id.subscribeCheckBox)
                val title = findRequiredView<TextView>(subscribed, R.id.subscribeTitle)
                setContentView(subscribed)
                checkBox = checkbox
                button1.setOnClickListener(ActionClickListener(analytics, this))
                button2.setOnClickListener(DispatchClickListener(this))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the transition animation when the screen pauses.
        overridePendingTransition(0, 0)
    }

    override fun onStart() {
        super.onStart()
        // The subscribed screen never registers, since a purchase can't change it.
        if (!observeBilling) return

        billingHelper.addListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        // Called even when onStart skipped adding the listener.
        billingHelper.removeListener(purchaseListener)
    }

    companion object {
        const val EMPTY_STATE = 0
    }
}
