package app.billing.upgrade;

import android.app.Activity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class UpgradePurchaseListener extends Lambda implements Function2 {
    public final Activity activity;

    public final void handlePurchasesUpdated(e.a.a.a.s billingResult, List<e.a.a.a.u> purchases) {
        String tag = BillingHelper.TAG;
        StringBuilder message = new StringBuilder("onPurchasesUpdated ");
        message.append(billingResult.a);
        message.append(", ");
        message.append(purchases);
        message.toString();
        if (billingResult.a == 0 && purchases != null && purchases.size() != 0 && purchases.get(0).a() == 1) {
            if (!purchases.get(0).c.optBoolean("acknowledged", true)) {
                BillingHelper.Companion.acknowledgeUpgrade(BillingHelper.Companion, this.activity, purchases.get(0));
            }
            BillingHelper.Companion.setUpgradePurchased(this.activity);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        handlePurchasesUpdated((e.a.a.a.s) obj, (List) obj2);
        return Unit.INSTANCE;
    }

    public UpgradePurchaseListener(Activity activity) {
        super(2);
        this.activity = activity;
    }
}
