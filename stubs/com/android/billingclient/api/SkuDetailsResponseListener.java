// Stands in for Play Billing's com.android.billingclient.api.SkuDetailsResponseListener (library 2.x), not served here.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
