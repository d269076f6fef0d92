/*
 * Wraps one BillingClient for an activity. startServiceConnection must succeed before
 * querySkuYearly, queryPurchases, initiatePurchaseFlow or consumeAsync reach Play, and destroy
 * ends the connection. Bought purchases reach Settings through handlePurchases. The stored
 * purchase is cleared when both purchase queries succeed but find nothing bought, or when a
 * consume succeeds.
 */
package net.soltedex.gasi.statastic.basketball.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Talks to Google Play Billing. Purchases that Play reports as bought are stored through Settings;
 * nothing else stores one. Without a Play Store the connection fails and the app stays unpaid.
 */
public class BillingManager {

    private static final String TAG = BillingManager.class.getName();

    /**
     * Product id of the yearly subscription, queried as type SUBS.
     */
    public static final String SKU_YEARLY = "info.statastic.premium_yearly";

    private final Activity activity;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, PurchasesUpdatedListener listener) {
        this.activity = activity;
        // enablePendingPurchases lets Play report purchases not yet paid; they arrive with a state
        // other than PURCHASED, and handlePurchases skips them.
        billingClient = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build();
    }

    public static int getFreeTrialPeriod(SkuDetails skuDetails) {
        // Play gives the trial as an ISO 8601 period such as "P7D" or "P1W"; empty means none.
        String period = skuDetails.getFreeTrialPeriod();
        if (TextUtils.isEmpty(period)) {
            return 0;
        }
        Period p = Period.parse(period);
        // Months count as 30 days and years as 365, so "P1M" gives 30 and "P1Y2D" gives 367.
        // Period.parse turns weeks into days, so "P1W" gives 7. A malformed string throws
        // DateTimeParseException.
        return p.getYears() * 365 + p.getMonths() * 30 + p.getDays();
    }

    public static String getPrice(SkuDetails skuDetails) {
        return skuDetails.getPrice();
    }

    public void startServiceConnection(final Runnable onConnected, final Runnable onUnavailable) {
        // An already ready client runs onConnected at once, on the caller's thread, without
        // starting a new connection.
        if (billingClient.isReady()) {
            onConnected.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnected.run();
                } else {
                    Log.d(TAG, "Billing unavailable: " + billingResult.getResponseCode());
                    onUnavailable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; neither onConnected nor onUnavailable runs here.
                Log.d(TAG, "Billing service disconnected");
            }
        });
    }

    public void querySkuYearly(SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_YEARLY))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Asks Play for the subscriptions and products owned now. When both answers arrive and none
     * is bought, a stored purchase has ended and is cleared.
     */
    public void queryPurchases(final Runnable onDone) {
        // The INAPP query starts only inside the SUBS callback, so both result lists are in hand
        // together.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) ->
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapps) -> {
                    // If either query fails, nothing is stored or cleared, so a failed query never
                    // drops a stored purchase; onDone still runs.
                    if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> all = new ArrayList<>(subs);
                        all.addAll(inapps);
                        if (!handlePurchases(all)) {
                            Settings.clearPurchase(activity);
                        }
                    }
                    onDone.run();
                }));
    }

    /**
     * Stores each bought purchase and acknowledges it. Returns whether one was bought.
     */
    public boolean handlePurchases(List<Purchase> purchases) {
        boolean bought = false;
        // A null list counts as nothing bought.
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases and ones without a product id are neither stored nor acknowledged,
            // and they do not set bought.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getSkus().isEmpty()) {
                continue;
            }
            bought = true;
            // Only the first product id is stored; with several bought purchases, setPurchase runs
            // once for each in list order.
            Settings.setPurchase(activity, purchase.getSkus().get(0), purchase.getPurchaseToken(), purchase.getOrderId());
            // Play refunds subscriptions left unacknowledged, so each new one is acknowledged
            // here. The result is only logged; a purchase still unacknowledged is acknowledged
            // again on the next call that sees it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, result -> Log.d(TAG, "Acknowledged: " + result.getResponseCode()));
            }
        }
        return bought;
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The outcome of the flow itself arrives later through the listener given to the
        // constructor; this result only tells whether the flow could start.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "Purchase flow: " + result.getResponseCode());
    }

    public void consumeAsync(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The stored purchase is cleared only after Play confirms the consume; any other response
        // code leaves it.
        billingClient.consumeAsync(params, (result, token) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Settings.clearPurchase(activity);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
