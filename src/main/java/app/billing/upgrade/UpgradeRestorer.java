/*
 * Re-syncs the stored upgrade flag with the billing service once a connection started with this
 * state listener finishes setup. It queries in-app purchases and finds the one whose SKU is
 * "upgrade". It then sets or clears the flag and ends the connection.
 */
package app.billing.upgrade;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeRestorer implements BillingClientStateListener {
    public final android.content.Context context;
    public final BillingClient billingClient;

    public void onBillingServiceDisconnected() {
        String tag = BillingHelper.TAG;
    }

    public UpgradeRestorer(BillingClient billingClient, Context context) {
        this.billingClient = billingClient;
        this.context = context;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        Object match = null;
        if (billingResult.getResponseCode() == 0) {
            Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases("inapp");
            Iterable purchases = purchasesResult.getPurchasesList();
            // Takes the first purchase whose SKU equals "upgrade"; if there is none, match stays
            // null and the else branch clears the flag.
            for (Object candidate : purchases) {
                Purchase purchase = (Purchase) candidate;
                if (Intrinsics.areEqual(purchase.getSku(), "upgrade")) {
                    match = candidate;
                    break;
                }
            }
            Purchase upgrade = (Purchase) match;
            if (upgrade != null) {
                String tag = BillingHelper.TAG;
                upgrade.getPurchaseState();
                // State 1 (PURCHASED) sets the flag. Acknowledgement runs asynchronously on its
                // own client, so the flag is set without waiting for it. Any other state, such as
                // pending, clears a flag set earlier.
                if (upgrade.getPurchaseState() == 1) {
                    if (!upgrade.isAcknowledged()) {
                        BillingHelper.Companion.acknowledgeUpgrade(BillingHelper.Companion, this.context, upgrade);
                    }
                    BillingHelper.Companion.setUpgradePurchased(this.context);
                } else {
                    BillingHelper.Companion.clearUpgradeFlag(this.context);
                }
            } else {
                String tag = BillingHelper.TAG;
                BillingHelper.Companion.clearUpgradeFlag(this.context);
            }
            this.billingClient.endConnection();
            return;
        }
        // If setup fails, the connection is not ended here and the flag keeps its previous value.
        String tag = BillingHelper.TAG;
    }
}
