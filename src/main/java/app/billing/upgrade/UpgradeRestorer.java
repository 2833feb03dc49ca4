package app.billing.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeRestorer implements e.a.a.a.q {
    public final android.content.Context context;
    public final e.a.a.a.d_2 billingClient;

    public void a() {
        String tag = BillingHelper.TAG;
    }

    public UpgradeRestorer(e.a.a.a.d_2 billingClient, Context context) {
        this.billingClient = billingClient;
        this.context = context;
    }

    public void a(e.a.a.a.s billingResult) {
        Object match = null;
        if (billingResult.a == 0) {
            BillingClientImpl impl = (BillingClientImpl) this.billingClient;
            e.a.a.a.u.a purchasesResult;
            if (!impl.c()) {
                purchasesResult = new e.a.a.a.u.a(e.a.a.a.t.m, null);
            } else if (TextUtils.isEmpty("inapp")) {
                e.a.a.b.a.c("BillingClient", "Please provide a valid SKU type.");
                purchasesResult = new e.a.a.a.u.a(e.a.a.a.t.f, null);
            } else {
                Future future = impl.a(new e.a.a.a.o(impl, "inapp"), 5000L, null);
                try {
                    purchasesResult = (e.a.a.a.u.a) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e1) {
                    purchasesResult = new e.a.a.a.u.a(e.a.a.a.t.n, null);
                } catch (Exception e1) {
                    purchasesResult = new e.a.a.a.u.a(e.a.a.a.t.i, null);
                }
            }
            Iterable purchases = purchasesResult.a;
            for (Object candidate : purchases) {
                e.a.a.a.u purchase = (e.a.a.a.u) candidate;
                if (Intrinsics.areEqual(purchase.c.optString("productId"), "upgrade")) {
                    match = candidate;
                    break;
                }
            }
            e.a.a.a.u upgrade = (e.a.a.a.u) match;
            if (upgrade != null) {
                String tag = BillingHelper.TAG;
                upgrade.a();
                if (upgrade.a() == 1) {
                    if (!upgrade.c.optBoolean("acknowledged", true)) {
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
            this.billingClient.a();
            return;
        }
        String tag = BillingHelper.TAG;
    }
}
