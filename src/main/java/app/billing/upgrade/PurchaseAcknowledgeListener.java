package app.billing.upgrade;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import kotlin.Metadata;

@Metadata(d1 = "\0\u0019\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H\u0016J\u0010\u0010\u0004\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007", d2 = {"com/zenbevo/android/apps/divelogbook/model/BillingHelper$Companion$acknowledgePurchase$2", "Lcom/android/billingclient/api/BillingClientStateListener;", "onBillingServiceDisconnected", "", "onBillingSetupFinished", "billingResult", "Lcom/android/billingclient/api/BillingResult;", "app_release"}, mv = {1, 1, 15})
public final class PurchaseAcknowledgeListener implements BillingClientStateListener {
    public final BillingClient billingClient;
    public final Purchase purchase;

    public void onBillingServiceDisconnected() {
        String tag = BillingHelper.TAG;
    }

    public PurchaseAcknowledgeListener(Purchase purchase, BillingClient billingClient) {
        this.purchase = purchase;
        this.billingClient = billingClient;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            String purchaseToken = this.purchase.getPurchaseToken();
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            BillingClient client = this.billingClient;
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    if (result.getResponseCode() == 0) {
                        String tag = BillingHelper.TAG;
                    } else {
                        String tag = BillingHelper.TAG;
                    }
                    PurchaseAcknowledgeListener.this.billingClient.endConnection();
                }
            };
            client.acknowledgePurchase(params, listener);
        } else {
            String tag = BillingHelper.TAG;
        }
    }
}
