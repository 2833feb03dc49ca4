package app.billing.upgrade;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0019\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H\u0016J\u0010\u0010\u0004\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007", d2 = {"com/zenbevo/android/apps/divelogbook/model/BillingHelper$Companion$startUpgradeProcess$2", "Lcom/android/billingclient/api/BillingClientStateListener;", "onBillingServiceDisconnected", "", "onBillingSetupFinished", "billingResult", "Lcom/android/billingclient/api/BillingResult;", "app_release"}, mv = {1, 1, 15})
public final class UpgradeLauncher implements BillingClientStateListener {
    public final BillingClient billingClient;
    public final Activity activity;

    public void onBillingServiceDisconnected() {
        String tag = BillingHelper.TAG;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            ArrayList skus = new ArrayList(BillingHelper.UPGRADE_SKUS);
            BillingClient client = this.billingClient;
            SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                    if (result.getResponseCode() == 0) {
                        Object found = null;
                        for (Object candidate : skuDetailsList) {
                            SkuDetails details = (SkuDetails) candidate;
                            if (Intrinsics.areEqual(details.getSku(), "upgrade")) {
                                found = candidate;
                                break;
                            }
                        }
                        SkuDetails upgradeDetails = (SkuDetails) found;
                        if (upgradeDetails != null) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(upgradeDetails).build();
                            UpgradeLauncher launcher = UpgradeLauncher.this;
                            BillingClient launchClient = launcher.billingClient;
                            Activity launchActivity = launcher.activity;
                            BillingResult launchResult = launchClient.launchBillingFlow(launchActivity, flowParams);
                            int responseCode = launchResult.getResponseCode();
                            if (responseCode != 0) {
                                String tag = BillingHelper.TAG;
                                if (responseCode == 7) {
                                    Toast.makeText(UpgradeLauncher.this.activity,
                                            "Server processing. Please try again after a few minutes.", 1).show();
                                } else {
                                    Toast.makeText(UpgradeLauncher.this.activity,
                                            new StringBuilder("Error (").append(launchResult.getResponseCode()).append(')').toString(), 1).show();
                                }
                            }
                        } else {
                            Log.e(BillingHelper.TAG, "No skuDetails");
                            Toast.makeText(UpgradeLauncher.this.activity, "Fatal error", 1).show();
                        }
                    } else {
                        String tag = BillingHelper.TAG;
                        Toast.makeText(UpgradeLauncher.this.activity, new StringBuilder("Fatal error (").append(result.getResponseCode()).append(')').toString(), 1).show();
                    }
                    UpgradeLauncher.this.billingClient.endConnection();
                }
            };
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType("inapp").build(), listener);
        } else {
            String tag = BillingHelper.TAG;
            Toast.makeText(this.activity, new StringBuilder("Setup Error (").append(billingResult.getResponseCode()).append(')').toString(), 1).show();
        }
    }

    public UpgradeLauncher(BillingClient billingClient, Activity activity) {
        this.billingClient = billingClient;
        this.activity = activity;
    }
}
