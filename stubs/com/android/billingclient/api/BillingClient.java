// Stands in for Play Billing's com.android.billingclient.api.BillingClient (library 2.x), which is not served
// here and needs Google Play. It answers unpaid: the store holds no purchase, so queryPurchases finds none
// and a buy flow ends without one (USER_CANCELED). Only a test's own call (putPurchaseForTest) may put a
// purchase in; the app never calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** The response codes the stand-in gives. */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    /** The store's purchases: none, unless a test's own call puts one in. */
    private static final List<Purchase> STORE = new ArrayList<>();

    /** Test only: makes the store hold this purchase (as if the user had bought it). */
    public static synchronized void putPurchaseForTest(Purchase purchase) {
        STORE.add(purchase);
    }

    /** Test only: empties the store again (unpaid). */
    public static synchronized void clearPurchasesForTest() {
        STORE.clear();
    }

    /** The store's purchases of this type (the store sells only "inapp" products). */
    private static synchronized List<Purchase> storePurchases(String skuType) {
        return SkuType.INAPP.equals(skuType) ? new ArrayList<>(STORE) : new ArrayList<Purchase>();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects (at once here) and tells the listener on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers with the details of each asked product, as the store lists them. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * Starts the buy flow. The stand-in's flow ends without a purchase (USER_CANCELED), unless a test put
     * the product in the store, in which case it ends with that purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        String sku = params.getSku();
        List<Purchase> bought = null;
        for (Purchase p : storePurchases(params.getSkuType())) {
            if (p.getSku().equals(sku)) bought = Collections.singletonList(p);
        }
        final BillingResult flowResult = bought != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.USER_CANCELED, "The user canceled.");
        final List<Purchase> purchases = bought;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** The purchases the store holds for this type (none, unless a test put one in). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
        if (skuType == null || skuType.isEmpty()) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.DEVELOPER_ERROR, "Please provide a valid SKU type."), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), storePurchases(skuType));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        if (!ready) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else if (params.getPurchaseToken() == null || params.getPurchaseToken().isEmpty()) {
            answer = result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
        } else {
            boolean known = false;
            synchronized (BillingClient.class) {
                for (Purchase p : STORE) {
                    if (params.getPurchaseToken().equals(p.getPurchaseToken())) {
                        p.setAcknowledged();
                        known = true;
                    }
                }
            }
            answer = known ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
