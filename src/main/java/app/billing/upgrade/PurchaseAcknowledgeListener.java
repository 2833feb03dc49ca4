package app.billing.upgrade;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClientImpl;

import kotlin.Metadata;

import org.json.JSONObject;

@Metadata(d1 = "\0\u0019\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H\u0016J\u0010\u0010\u0004\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007", d2 = {"com/zenbevo/android/apps/divelogbook/model/BillingHelper$Companion$acknowledgePurchase$2", "Lcom/android/billingclient/api/BillingClientStateListener;", "onBillingServiceDisconnected", "", "onBillingSetupFinished", "billingResult", "Lcom/android/billingclient/api/BillingResult;", "app_release"}, mv = {1, 1, 15})
public final class PurchaseAcknowledgeListener implements e.a.a.a.q {
    public final e.a.a.a.d_2 billingClient;
    public final e.a.a.a.u purchase;

    public void a() {
        String tag = BillingHelper.TAG;
    }

    public PurchaseAcknowledgeListener(e.a.a.a.u purchase, e.a.a.a.d_2 billingClient) {
        this.purchase = purchase;
        this.billingClient = billingClient;
    }

    public void a(e.a.a.a.s billingResult) {
        if (billingResult.a == 0) {
            JSONObject json = this.purchase.c;
            String purchaseToken = json.optString("token", json.optString("purchaseToken"));
            e.a.a.a.a params = new e.a.a.a.a(null);
            params.a = null;
            params.b = purchaseToken;
            e.a.a.a.d_2 client = this.billingClient;
            e.a.a.a.b_2 listener = new e.a.a.a.b_2() {
                public void a(e.a.a.a.s result) {
                    if (result.a == 0) {
                        String tag = BillingHelper.TAG;
                    } else {
                        String tag = BillingHelper.TAG;
                    }
                    PurchaseAcknowledgeListener.this.billingClient.a();
                }
            };
            BillingClientImpl impl = (BillingClientImpl) client;
            if (!impl.c()) {
                listener.a(e.a.a.a.t.m);
            } else if (TextUtils.isEmpty(params.b)) {
                e.a.a.b.a.c("BillingClient", "Please provide a valid purchase token.");
                listener.a(e.a.a.a.t.h);
            } else if (!impl.n) {
                listener.a(e.a.a.a.t.b);
            } else if (impl.a(new e.a.a.a.j(impl, params, listener), 30000L, new e.a.a.a.k(impl, listener)) == null) {
                listener.a(impl.b());
            }
        } else {
            String tag = BillingHelper.TAG;
        }
    }
}
