// Stands in for Play Billing's com.android.billingclient.api.AcknowledgePurchaseResponseListener (library 2.x), not served here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
