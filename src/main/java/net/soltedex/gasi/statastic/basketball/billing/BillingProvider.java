package net.soltedex.gasi.statastic.basketball.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * What a screen offers to the billing code: the manager, the yearly product and a refresh of the
 * billing views.
 */
public interface BillingProvider {

    BillingManager getBillingManager();

    SkuDetails getSkuYearly();

    void updateBillingUI();
}
