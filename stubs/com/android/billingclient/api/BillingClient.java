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

        private SkuType() {
        }
    }

    /** The response codes the stand-in gives. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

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
        private PurchasesUpdatedListener listener;

        /**
         * The context is dropped here, whereas Play Billing's client uses it to reach the Play
         * Store.
         */
        private Builder(Context context) {
        }

        /**
         * This call does nothing here, whereas Play Billing's build throws unless it was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds even with a null listener, whereas Play Billing's build throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** Connects (at once here) and tells the listener on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        // Always reports OK without contacting Google Play, whereas the real client can report
        // setup errors.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /** There is no connection to close here. */
    public void endConnection() {
    }

    /** Answers with the details of each asked product, as the store lists them. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // Makes one SkuDetails for every requested SKU, even unknown ones, whereas Play Billing
        // returns only products set up in the store.
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Starts the buy flow. The stand-in's flow ends without a purchase (USER_CANCELED), unless a test put
     * the product in the store, in which case it ends with that purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears, so the outcome depends only on
        // STORE.
        String sku = params.getSku();
        List<Purchase> bought = null;
        for (Purchase p : storePurchases(params.getSkuType())) {
            if (p.getSku().equals(sku)) bought = Collections.singletonList(p);
        }
        final BillingResult flowResult = result(bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        final List<Purchase> purchases = bought;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** The purchases the store holds for this type (none, unless a test put one in). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(storePurchases(skuType));
    }

    /** Marks the store's purchase with this token acknowledged. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase p : STORE) {
                if (params.getPurchaseToken().equals(p.getPurchaseToken())) {
                    p.setAcknowledged();
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
