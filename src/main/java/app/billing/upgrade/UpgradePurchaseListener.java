/*
 * Handles purchase updates for an activity. When an update reports a completed purchase, it
 * acknowledges the purchase if needed and sets the stored upgrade flag. invoke lets it also serve
 * as a Kotlin function.
 */
package app.billing.upgrade;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class UpgradePurchaseListener extends Lambda implements Function2 {
    public final Activity activity;

    public final void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String tag = BillingHelper.TAG;
        StringBuilder message = new StringBuilder("onPurchasesUpdated ");
        message.append(billingResult.getResponseCode());
        message.append(", ");
        message.append(purchases);
        message.toString();
        // Only the first purchase is examined, and all of these are required: response code 0
        // (OK), a non-null non-empty list, and state 1 (PURCHASED). A pending purchase or null
        // list leaves the flag untouched, and this path never clears it.
        if (billingResult.getResponseCode() == 0 && purchases != null && purchases.size() != 0 && purchases.get(0).getPurchaseState() == 1) {
            if (!purchases.get(0).isAcknowledged()) {
                BillingHelper.Companion.acknowledgeUpgrade(BillingHelper.Companion, this.activity, purchases.get(0));
            }
            BillingHelper.Companion.setUpgradePurchased(this.activity);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        handlePurchasesUpdated((BillingResult) obj, (List) obj2);
        return Unit.INSTANCE;
    }

    public UpgradePurchaseListener(Activity activity) {
        super(2);
        this.activity = activity;
    }
}
