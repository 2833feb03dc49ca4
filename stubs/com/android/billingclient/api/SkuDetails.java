// Stands in for Play Billing's com.android.billingclient.api.SkuDetails (library 2.x), not served here: a
// product the store lists (id and type).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
