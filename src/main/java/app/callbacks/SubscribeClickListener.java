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
import app.function.Supplier;
import app.support.ToastRef;
import app.toast.ToastUtils;
import app.billingclient.BillingFlowParams;
import app.billingclient.BillingResult;
import app.billingclient.BillingResults;
import app.billingclient.BuyIntentCallable;
import app.billingclient.BuyIntentExtraParamsCallable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.google.android.gms.internal.play_billing.zza;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrafen.klondike.app.ui.activities.SubscriptionActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor fixes kind, and onClick casts target, helper and partner by it: 0 holds
 * activity, analytics and billing client; 1 holds toast ref, fragment and callback ref.
 */
public final class SubscribeClickListener implements View.OnClickListener {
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

  public SubscribeClickListener(ToastRef toastRef, AdMaskFragment adMaskFragment, ToastRef callbackRef) {
    this.kind = 1;
    this.target = toastRef;
    this.helper = adMaskFragment;
    this.partner = callbackRef;
  }

  @Override
  public final void onClick(View view) {
    Integer resultCode = null;
    int i = 0;
    // Any kind other than 0 takes the default branch, so kind 1 relies on the casts there.
    switch (this.kind) {
      case 0: {
        SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
        FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.helper;
        BillingClient client = (BillingClient) this.partner;
        int defaultCode = SubscriptionActivity.DEFAULT_CODE;
        // The click event name records whether the screen was opened with the checkbox shown or
        // entered directly.
        if (subscriptionActivity.showCheckbox) {
          firebaseAnalytics.a.zzx("subscribe_click_by_show", new Bundle());
        } else {
          firebaseAnalytics.a.zzx("subscribe_click_by_enter", new Bundle());
        }
        BillingHelper billingHelper = subscriptionActivity.billingHelper;
        SkuDetails skuDetails = billingHelper.skuDetails;
        // With no loaded SKU, resultCode stays null and the connection-lost toast is shown.
        if (skuDetails != null) {
          // Build the purchase parameters and launch the billing flow for the loaded SKU.
          ArrayList skuList = new ArrayList();
          skuList.add(skuDetails);
          if (skuList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
          }
          int skuCount = skuList.size();
          int index = 0;
          while (index < skuCount) {
            int next = index + 1;
            if (((SkuDetails) skuList.get(index)) != null) {
              index = next;
            } else {
              throw new IllegalArgumentException("SKU cannot be null.");
            }
          }
          if (skuList.size() > 1) {
            SkuDetails firstSku = (SkuDetails) skuList.get(0);
            String firstType = firstSku.getType();
            int typeCount = skuList.size();
            for (int j = 0; j < typeCount; j++) {
              SkuDetails otherSku = (SkuDetails) skuList.get(j);
              if (!(firstType.equals("play_pass_subs") || otherSku.getType().equals("play_pass_subs") || firstType.equals(otherSku.getType()))) {
                throw new IllegalArgumentException("SKUs should have the same type.");
              }
            }
            String firstPackage = firstSku.c();
            int packageCount = skuList.size();
            for (int j = 0; j < packageCount; j++) {
              SkuDetails otherSku = (SkuDetails) skuList.get(j);
              if (!(firstType.equals("play_pass_subs") || otherSku.getType().equals("play_pass_subs") || firstPackage.equals(otherSku.c()))) {
                throw new IllegalArgumentException("All SKUs must have the same package name.");
              }
            }
          }
          BillingFlowParams billingFlowParams = new BillingFlowParams();
          // Flag a is true when the first SKU has a non-empty package name, which later counts as
          // an extra parameter and needs clientImpl.j.
          billingFlowParams.a = !((SkuDetails) skuList.get(0)).c().isEmpty();
          billingFlowParams.b = null;
          billingFlowParams.d = null;
          billingFlowParams.c = null;
          billingFlowParams.e = 0;
          billingFlowParams.f = skuList;
          billingFlowParams.g = false;
          BillingClientImpl clientImpl = (BillingClientImpl) client;
          BillingResult billingResult;
          // Every failure path sets billingResult, reports it through clientImpl.c and breaks out;
          // only a started purchase screen reaches the ok result.
          launch: {
            if (!clientImpl.isReady()) {
              billingResult = BillingResults.serviceDisconnected;
              clientImpl.c(billingResult);
            } else {
              ArrayList purchaseList = new ArrayList();
              purchaseList.addAll(billingFlowParams.f);
              SkuDetails skuToBuy = (SkuDetails) purchaseList.get(0);
              String skuType = skuToBuy.getType();
              // Capability checks run before any request is built, so an unsupported client fails
              // fast without a service call.
              if (skuType.equals("subs") && !clientImpl.h) {
                zza.zzk("BillingClient", "Current client doesn't support subscriptions.");
                billingResult = BillingResults.subscriptionsNotSupported;
                clientImpl.c(billingResult);
              } else if ((billingFlowParams.g || billingFlowParams.b != null || billingFlowParams.d != null || billingFlowParams.e != 0 || billingFlowParams.a) && !clientImpl.j) {
                zza.zzk("BillingClient", "Current client doesn't support extra params for buy intent.");
                billingResult = BillingResults.extraParamsNotSupported;
                clientImpl.c(billingResult);
              } else if (purchaseList.size() > 1 && !clientImpl.o) {
                zza.zzk("BillingClient", "Current client doesn't support multi-item purchases.");
                billingResult = BillingResults.multiItemNotSupported;
                clientImpl.c(billingResult);
              } else {
                String skuNames = "";
                // Joins the SKUs for logging; two items A and B give "A, B", with no trailing
                // separator after the last.
                while (i < purchaseList.size()) {
                  String joined = String.valueOf(skuNames);
                  String item = String.valueOf(purchaseList.get(i));
                  StringBuilder sb = new StringBuilder(joined.length() + 0 + item.length());
                  sb.append(joined);
                  sb.append(item);
                  skuNames = sb.toString();
                  if (i < purchaseList.size() - 1) {
                    skuNames = String.valueOf(skuNames).concat(", ");
                  }
                  i++;
                }
                // 41 is the length of the two fixed fragments, 28 plus 13 characters.
                StringBuilder intentLog = new StringBuilder(String.valueOf(skuNames).length() + 41 + skuType.length());
                intentLog.append("Constructing buy intent for ");
                intentLog.append(skuNames);
                intentLog.append(", item type: ");
                intentLog.append(skuType);
                zza.zzj("BillingClient", intentLog.toString());
                Future future = null;
                if (clientImpl.j) {
                  Bundle extraParams = zza.zze(billingFlowParams, clientImpl.k, clientImpl.p, clientImpl.b);
                  ArrayList skuDetailsTokens = new ArrayList();
                  ArrayList offerIdTokens = new ArrayList();
                  ArrayList offerIds = new ArrayList();
                  ArrayList offerTypes = new ArrayList();
                  ArrayList serializedDocids = new ArrayList();
                  int purchaseCount = purchaseList.size();
                  boolean hasOfferIds = false;
                  boolean hasOfferIdTokens = false;
                  int hasOfferTypes = 0;
                  boolean hasSerializedDocids = false;
                  // Offer tokens, ids, types and docids get one entry per SKU, empty or zero
                  // included, so their indexes match purchaseList; each list is sent only if some
                  // entry is non-empty.
                  for (int j = 0; j < purchaseCount; j++) {
                    SkuDetails details = (SkuDetails) purchaseList.get(j);
                    // Unlike the per-SKU lists, skuDetailsTokens keeps only non-empty tokens.
                    if (!details.b.optString("skuDetailsToken").isEmpty()) {
                      skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                    }
                    String originalJson = details.a;
                    String offerIdToken = "";
                    try {
                      offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                    } catch (JSONException e) {
                      // an unparsable SKU simply has no offer token
                    }
                    String offerId = details.b.optString("offer_id");
                    int offerType = details.b.optInt("offer_type");
                    String serializedDocid = details.b.optString("serializedDocid");
                    offerIdTokens.add(offerIdToken);
                    hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                    offerIds.add(offerId);
                    hasOfferIds |= !TextUtils.isEmpty(offerId);
                    offerTypes.add(Integer.valueOf(offerType));
                    // The int is used as a boolean: it becomes 1 once any SKU has a non-zero offer
                    // type.
                    hasOfferTypes |= offerType != 0 ? 1 : 0;
                    hasSerializedDocids |= !TextUtils.isEmpty(serializedDocid);
                    serializedDocids.add(serializedDocid);
                  }
                  if (!skuDetailsTokens.isEmpty()) {
                    extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                  }
                  if (hasOfferIdTokens) {
                    // An offer id token needs clientImpl.m; otherwise the flow fails here before
                    // any request.
                    if (!clientImpl.m) {
                      billingResult = BillingResults.offerIdTokenNotSupported;
                      clientImpl.c(billingResult);
                      break launch;
                    } else {
                      extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                    }
                  }
                  if (hasOfferIds) {
                    extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                  }
                  if (hasOfferTypes != 0) {
                    extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                  }
                  if (hasSerializedDocids) {
                    extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                  }
                  boolean hasPackageName = false;
                  if (!TextUtils.isEmpty(skuToBuy.c())) {
                    extraParams.putString("skuPackageName", skuToBuy.c());
                    hasPackageName = true;
                  }
                  if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("accountName", null);
                  }
                  // The first SKU is the main purchase; only the rest go into the additional
                  // lists, in the same order for names and types.
                  if (purchaseList.size() > 1) {
                    ArrayList additionalSkus = new ArrayList(purchaseList.size() - 1);
                    ArrayList additionalSkuTypes = new ArrayList(purchaseList.size() - 1);
                    for (int j = 1; j < purchaseList.size(); j++) {
                      additionalSkus.add(((SkuDetails) purchaseList.get(j)).getSku());
                      additionalSkuTypes.add(((SkuDetails) purchaseList.get(j)).getType());
                    }
                    extraParams.putStringArrayList("additionalSkus", additionalSkus);
                    extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                  }
                  // A proxy package from the launching intent is forwarded with its installed
                  // version name, or "package not found" when it is not installed.
                  if (!TextUtils.isEmpty(subscriptionActivity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackage = subscriptionActivity.getIntent().getStringExtra("PROXY_PACKAGE");
                    extraParams.putString("proxyPackage", proxyPackage);
                    try {
                      extraParams.putString("proxyPackageVersion", clientImpl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                      extraParams.putString("proxyPackageVersion", "package not found");
                    }
                  }
                  // The first true condition picks the integer passed to the callable: n with a
                  // package name, then k, then g, else 6.
                  future = clientImpl.e(new BuyIntentExtraParamsCallable(clientImpl, clientImpl.n && hasPackageName ? 15 : clientImpl.k ? 9 : billingFlowParams.g ? 7 : 6, skuToBuy, skuType, billingFlowParams, extraParams), 5000L, null, clientImpl.c);
                } else {
                  // Without extra-params support, only the SKU and its type are sent.
                  future = clientImpl.e(new BuyIntentCallable(clientImpl, skuToBuy, skuType), 5000L, null, clientImpl.c);
                }
                try {
                  // The call is scheduled with a 5000 ms limit and this get waits the same 5000
                  // ms.
                  Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                  int responseCode = zza.zza(bundle, "BillingClient");
                  String debugMessage = zza.zzh(bundle, "BillingClient");
                  if (responseCode != 0) {
                    // Capacity 52 is the 41-character prefix plus room for the longest int, 11
                    // characters as in -2147483648.
                    StringBuilder errorLog = new StringBuilder(52);
                    errorLog.append("Unable to buy item, Error response code: ");
                    errorLog.append(responseCode);
                    zza.zzk("BillingClient", errorLog.toString());
                    billingResult = new BillingResult();
                    billingResult.a = responseCode;
                    billingResult.b = debugMessage;
                    clientImpl.c(billingResult);
                    break launch;
                  }
                  // A zero response code must carry BUY_INTENT; the proxy activity launches it on
                  // top of this activity.
                  Intent intent = new Intent(subscriptionActivity, ProxyBillingActivity.class);
                  intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                  subscriptionActivity.startActivity(intent);
                } catch (TimeoutException | CancellationException e) {
                  // 68 is the length of both fixed fragments, 50 plus 18; the next message is one
                  // longer because "Exception" has one more character than "Time out".
                  StringBuilder timeoutLog = new StringBuilder(String.valueOf(skuNames).length() + 68);
                  timeoutLog.append("Time out while launching billing flow: ; for sku: ");
                  timeoutLog.append(skuNames);
                  timeoutLog.append("; try to reconnect");
                  zza.zzk("BillingClient", timeoutLog.toString());
                  billingResult = BillingResults.serviceTimeout;
                  clientImpl.c(billingResult);
                  break launch;
                } catch (Exception e) {
                  StringBuilder exceptionLog = new StringBuilder(String.valueOf(skuNames).length() + 69);
                  exceptionLog.append("Exception while launching billing flow: ; for sku: ");
                  exceptionLog.append(skuNames);
                  exceptionLog.append("; try to reconnect");
                  zza.zzk("BillingClient", exceptionLog.toString());
                  billingResult = BillingResults.serviceDisconnected;
                  clientImpl.c(billingResult);
                  break launch;
                }
                billingResult = BillingResults.ok;
              }
            }
          }
          resultCode = billingResult.a;
          // Only a zero code keeps resultCode, so subscribe_success marks a started purchase
          // screen, not a completed purchase.
          if (!(resultCode.intValue() == 0)) {
            resultCode = null;
          }
          if (resultCode != null) {
            resultCode.intValue();
            firebaseAnalytics.a.zzx("subscribe_success", new Bundle());
          }
        }
        // Any failure, or a missing SKU, ends with the same connection-lost toast.
        if (resultCode == null) {
          String string = subscriptionActivity.getString(R.string.connection_lost);
          ToastUtils.make(subscriptionActivity, string, 0).show();
          return;
        }
        return;
      }
      default: {
        // Replace any shown reminder toast, then run the pending callback.
        Toast toast = null;
        ToastRef toastRef = (ToastRef) this.target;
        AdMaskFragment adMaskFragment = (AdMaskFragment) this.helper;
        ToastRef callbackRef = (ToastRef) this.partner;
        int defaultState = AdMaskFragment.DEFAULT_STATE;
        // Cancelling the toast from the previous click keeps repeated taps from queueing
        // reminders.
        Toast previousToast = (Toast) toastRef.element;
        if (previousToast != null) {
          previousToast.cancel();
        }
        // The context is null once the fragment is detached; then no toast is shown and the stored
        // reference is cleared to null.
        Context context = adMaskFragment.getContext();
        if (context != null) {
          String message = context.getString(R.string.message_preload_ad_reminder);
          toast = ToastUtils.make(context, message, 0);
          toast.show();
        }
        toastRef.element = toast;
        // The callback is optional; a null supplier only refreshes the toast.
        Supplier supplier = (Supplier) callbackRef.element;
        if (supplier != null) {
          supplier.call();
          return;
        }
        return;
      }
    }
  }
}
