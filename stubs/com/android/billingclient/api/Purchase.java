// Stands in for Play Billing's com.android.billingclient.api.Purchase (library 2.x), not served here: a
// purchase as the store's JSON describes it.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final JSONObject json;

    /**
     * The signature argument is ignored in this stub, unlike the real Purchase, which keeps it and
     * returns it from getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    /** The store marks it acknowledged (BillingClient.acknowledgePurchase). */
    void setAcknowledged() {
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchaseList;

        PurchasesResult(List<Purchase> purchaseList) {
            this.purchaseList = purchaseList;
        }

        public List<Purchase> getPurchasesList() {
            return purchaseList;
        }
    }
}
