/*
 * Handles clicks for two unrelated screens, choosing its behaviour by which constructor built it
 * and reading its three untyped fields back through casts. Kind 0, on the subscription screen,
 * logs which entry path led to the click and launches the billing flow for the SKU the activity's
 * BillingHelper already holds. It shows a connection-lost toast when no SKU is held or the launch
 * does not return response code 0. Kind 1 replaces any reminder toast kept in a shared reference
 * and then runs the callback held in a second shared reference.
 */
package app.callbacks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.billing.BillingHelper;
import achievement.popup.AdMaskFragment;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import toast.ToastUtils;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscribeClickListener implements View.OnClickListener {
  /**
   * 0 selects the subscription branch and any other value the toast-and-callback branch; the three
   * fields below hold different types for each kind.
   */
  public final int kind;
  public final Object target;
  public final Object helper;
  public final Object partner;

  public SubscribeClickListener(SubscriptionActivity subscriptionActivity, FirebaseAnalytics firebaseAnalytics, BillingClient client) {
    this.kind = 0;
    this.target = subscriptionActivity;
    this.helper = firebaseAnalytics;
    this.partner = client;
  }

  /**
   * Both references are read at click time rather than unpacked here, so whatever toast or
   * callback the caller stores in them later is what onClick uses.
   */
  public SubscribeClickListener(Ref.ObjectRef toastRef, AdMaskFragment adMaskFragment, Ref.ObjectRef callbackRef) {
    this.kind = 1;
    this.target = toastRef;
    this.helper = adMaskFragment;
    this.partner = callbackRef;
  }

  @Override
  public final void onClick(View view) {
    // Stays null unless a launch succeeds, and null is what leads to the error toast.
    Integer resultCode = null;
    switch (this.kind) {
      case 0: {
        SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
        FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.helper;
        BillingClient client = (BillingClient) this.partner;
        if (subscriptionActivity.showCheckbox) {
          firebaseAnalytics.logEvent("subscribe_click_by_show", new Bundle());
        } else {
          firebaseAnalytics.logEvent("subscribe_click_by_enter", new Bundle());
        }
        BillingHelper billingHelper = subscriptionActivity.billingHelper;
        SkuDetails skuDetails = billingHelper.getSkuDetails();
        if (skuDetails != null) {
          // Build the purchase parameters and launch the billing flow for the loaded SKU.
          BillingResult billingResult = client.launchBillingFlow(subscriptionActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
          resultCode = billingResult.getResponseCode();
          // 0 is BillingResponseCode.OK; any other code is turned into null so that a failed
          // launch and a missing SKU share the toast path below.
          if (!(resultCode.intValue() == 0)) {
            resultCode = null;
          }
          if (resultCode != null) {
            firebaseAnalytics.logEvent("subscribe_success", new Bundle());
          }
        }
        if (resultCode == null) {
          String string = subscriptionActivity.getString(R.string.connection_lost);
          ToastUtils.makeText(subscriptionActivity, string, Toast.LENGTH_SHORT).show();
          return;
        }
        return;
      }
      default: {
        // Replace any shown reminder toast, then run the pending callback.
        Toast toast = null;
        Ref.ObjectRef toastRef = (Ref.ObjectRef) this.target;
        AdMaskFragment adMaskFragment = (AdMaskFragment) this.helper;
        Ref.ObjectRef callbackRef = (Ref.ObjectRef) this.partner;
        Toast previousToast = (Toast) toastRef.element;
        if (previousToast != null) {
          previousToast.cancel();
        }
        Context context = adMaskFragment.getContext();
        if (context != null) {
          String message = context.getString(R.string.message_preload_ad_reminder);
          toast = ToastUtils.makeText(context, message, Toast.LENGTH_SHORT);
          toast.show();
        }
        // Written back even when null, so with no context the old toast is cancelled and the
        // reference is cleared, leaving the next click nothing to cancel.
        toastRef.element = toast;
        Function0 supplier = (Function0) callbackRef.element;
        if (supplier != null) {
          supplier.invoke();
          return;
        }
        return;
      }
    }
  }
}
