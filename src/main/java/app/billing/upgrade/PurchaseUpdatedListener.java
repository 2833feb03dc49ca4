/*
 * Adapts the billing library's PurchasesUpdatedListener to any two-argument Kotlin function,
 * passing each result and purchase list straight through. The function's return value is dropped.
 */
package app.billing.upgrade;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class PurchaseUpdatedListener implements PurchasesUpdatedListener {
    public final Function2 function;

    public PurchaseUpdatedListener(Function2 function) {
        this.function = function;
    }

    public final void onPurchasesUpdated(BillingResult result, List list) {
        this.function.invoke(result, list);
    }
}
