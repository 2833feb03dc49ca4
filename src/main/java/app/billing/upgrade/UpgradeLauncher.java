package app.billing.upgrade;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;

import e.a.a.a.w;
import e.a.a.a.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0019\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H\u0016J\u0010\u0010\u0004\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007", d2 = {"com/zenbevo/android/apps/divelogbook/model/BillingHelper$Companion$startUpgradeProcess$2", "Lcom/android/billingclient/api/BillingClientStateListener;", "onBillingServiceDisconnected", "", "onBillingSetupFinished", "billingResult", "Lcom/android/billingclient/api/BillingResult;", "app_release"}, mv = {1, 1, 15})
public final class UpgradeLauncher implements e.a.a.a.q {
    public final e.a.a.a.d_2 billingClient;
    public final Activity activity;

    public void a() {
        String tag = BillingHelper.TAG;
    }

    public void a(e.a.a.a.s billingResult) {
        if (billingResult.a == 0) {
            ArrayList skus = new ArrayList(BillingHelper.UPGRADE_SKUS);
            e.a.a.a.d_2 client = this.billingClient;
            x listener = new x() {
                public void a(e.a.a.a.s result, List<w> skuDetailsList) {
                    if (result.a == 0) {
                        Object found = null;
                        for (Object candidate : skuDetailsList) {
                            w details = (w) candidate;
                            if (Intrinsics.areEqual(details.b.optString("productId"), "upgrade")) {
                                found = candidate;
                                break;
                            }
                        }
                        w upgradeDetails = (w) found;
                        if (upgradeDetails != null) {
                            e.a.a.a.r flowParams = new e.a.a.a.r();
                            flowParams.a = upgradeDetails;
                            flowParams.b = null;
                            flowParams.c = null;
                            flowParams.d = false;
                            flowParams.e = 0;
                            flowParams.f = null;
                            UpgradeLauncher launcher = UpgradeLauncher.this;
                            e.a.a.a.d_2 launchClient = launcher.billingClient;
                            Activity launchActivity = launcher.activity;
                            BillingClientImpl impl = (BillingClientImpl) launchClient;
                            e.a.a.a.s launchResult;
                            launch: {
                                if (!impl.c()) {
                                    launchResult = e.a.a.a.t.m;
                                    impl.a(launchResult);
                                } else {
                                    w typeDetails = flowParams.a;
                                    String skuType;
                                    if (typeDetails == null) {
                                        skuType = null;
                                    } else {
                                        skuType = typeDetails.b.optString("type");
                                    }
                                    w idDetails = flowParams.a;
                                    String sku = idDetails != null ? idDetails.b.optString("productId") : null;
                                    w rewardDetails = flowParams.a;
                                    boolean hasRewardToken = rewardDetails != null && rewardDetails.b.has("rewardToken");
                                    if (sku == null) {
                                        e.a.a.b.a.c("BillingClient", "Please fix the input params. SKU can't be null.");
                                        launchResult = e.a.a.a.t.j;
                                        impl.a(launchResult);
                                    } else if (skuType == null) {
                                        e.a.a.b.a.c("BillingClient",
                                                "Please fix the input params. SkuType can't be null.");
                                        launchResult = e.a.a.a.t.k;
                                        impl.a(launchResult);
                                    } else if (skuType.equals("subs") && !impl.j) {
                                        e.a.a.b.a.c("BillingClient", "Current client doesn't support subscriptions.");
                                        launchResult = e.a.a.a.t.o;
                                        impl.a(launchResult);
                                    } else {
                                        boolean replacesSku = flowParams.b != null;
                                        if (replacesSku && !impl.k) {
                                            e.a.a.b.a.c("BillingClient",
                                                    "Current client doesn't support subscriptions update.");
                                            launchResult = e.a.a.a.t.p;
                                            impl.a(launchResult);
                                        } else if ((flowParams.d || flowParams.c != null || flowParams.f != null
                                                || flowParams.e != 0) && !impl.l) {
                                            e.a.a.b.a.c("BillingClient",
                                                    "Current client doesn't support extra params for buy intent.");
                                            launchResult = e.a.a.a.t.g;
                                            impl.a(launchResult);
                                        } else if (hasRewardToken && !impl.l) {
                                            e.a.a.b.a.c("BillingClient",
                                                    "Current client doesn't support extra params for buy intent.");
                                            launchResult = e.a.a.a.t.g;
                                            impl.a(launchResult);
                                        } else {
                                            e.a.a.b.a.b("BillingClient",
                                                    "Constructing buy intent for " + sku + ", item type: " + skuType);
                                            Future future;
                                            if (impl.l) {
                                                boolean supportsApi9 = impl.n;
                                                boolean pendingPurchasesEnabled = impl.o;
                                                String libraryVersion = impl.b;
                                                Bundle extraParams = new Bundle();
                                                extraParams.putString("playBillingLibraryVersion", libraryVersion);
                                                int prorationMode = flowParams.e;
                                                if (prorationMode != 0) {
                                                    extraParams.putInt("prorationMode", prorationMode);
                                                }
                                                if (!TextUtils.isEmpty(flowParams.c)) {
                                                    extraParams.putString("accountId", flowParams.c);
                                                }
                                                if (flowParams.d) {
                                                    extraParams.putBoolean("vr", true);
                                                }
                                                if (!TextUtils.isEmpty(flowParams.b)) {
                                                    extraParams.putStringArrayList("skusToReplace",
                                                            new ArrayList<>(Arrays.asList(new String[]{flowParams.b})));
                                                }
                                                if (!TextUtils.isEmpty(flowParams.f)) {
                                                    extraParams.putString("developerId", flowParams.f);
                                                }
                                                if (supportsApi9 && pendingPurchasesEnabled) {
                                                    extraParams.putBoolean("enablePendingPurchases", true);
                                                }
                                                if (!rewardDetails.b.optString("skuDetailsToken").isEmpty()) {
                                                    extraParams.putString("skuDetailsToken",
                                                            rewardDetails.b.optString("skuDetailsToken"));
                                                }
                                                if (hasRewardToken) {
                                                    extraParams.putString("rewardToken", rewardDetails.b.optString("rewardToken"));
                                                    int childDirected = impl.f;
                                                    if (childDirected != 0) {
                                                        extraParams.putInt("childDirected", childDirected);
                                                    }
                                                    int underAgeOfConsent = impl.g;
                                                    if (underAgeOfConsent != 0) {
                                                        extraParams.putInt("underAgeOfConsent", underAgeOfConsent);
                                                    }
                                                }
                                                int apiVersion = impl.n ? 9 : flowParams.d ? 7 : 6;
                                                future = impl.a(new e.a.a.a.l(impl, apiVersion, sku, skuType, extraParams), 5000L, null);
                                            } else {
                                                future = replacesSku ? impl.a(new e.a.a.a.m(impl, flowParams, sku), 5000L, null)
                                                        : impl.a(new e.a.a.a.n(impl, sku, skuType), 5000L, null);
                                            }
                                            try {
                                                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                int buyResponseCode = e.a.a.b.a.b(buyIntentBundle, "BillingClient");
                                                String debugMessage = e.a.a.b.a.a(buyIntentBundle, "BillingClient");
                                                if (buyResponseCode != 0) {
                                                    Log.isLoggable("BillingClient", 5);
                                                    e.a.a.a.s.b_2 resultBuilder = e.a.a.a.s.a();
                                                    resultBuilder.a = buyResponseCode;
                                                    resultBuilder.b = debugMessage;
                                                    launchResult = resultBuilder.a();
                                                    impl.d.b.a_4.a(launchResult, null);
                                                    break launch;
                                                }
                                                Intent intent = new Intent(launchActivity, ProxyBillingActivity.class);
                                                intent.putExtra("result_receiver", impl.q);
                                                intent.putExtra("BUY_INTENT",
                                                        (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                                launchActivity.startActivity(intent);
                                            } catch (TimeoutException | CancellationException e1) {
                                                Log.isLoggable("BillingClient", 5);
                                                launchResult = e.a.a.a.t.n;
                                                impl.a(launchResult);
                                                break launch;
                                            } catch (Exception e1) {
                                                Log.isLoggable("BillingClient", 5);
                                                launchResult = e.a.a.a.t.m;
                                                impl.a(launchResult);
                                                break launch;
                                            }
                                            launchResult = e.a.a.a.t.l;
                                        }
                                    }
                                }
                            }
                            int responseCode = launchResult.a;
                            if (responseCode != 0) {
                                String tag = BillingHelper.TAG;
                                if (responseCode == 7) {
                                    Toast.makeText(UpgradeLauncher.this.activity,
                                            "Server processing. Please try again after a few minutes.", 1).show();
                                } else {
                                    Toast.makeText(UpgradeLauncher.this.activity,
                                            new StringBuilder("Error (").append(launchResult.a).append(')').toString(), 1).show();
                                }
                            }
                        } else {
                            Log.e(BillingHelper.TAG, "No skuDetails");
                            Toast.makeText(UpgradeLauncher.this.activity, "Fatal error", 1).show();
                        }
                    } else {
                        String tag = BillingHelper.TAG;
                        Toast.makeText(UpgradeLauncher.this.activity, new StringBuilder("Fatal error (").append(result.a).append(')').toString(), 1).show();
                    }
                    UpgradeLauncher.this.billingClient.a();
                }
            };
            BillingClientImpl impl = (BillingClientImpl) client;
            if (!impl.c()) {
                listener.a(e.a.a.a.t.m, null);
            } else if (TextUtils.isEmpty("inapp")) {
                e.a.a.b.a.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
                listener.a(e.a.a.a.t.f, null);
            } else if (impl.a(new e.a.a.a.f_2(impl, "inapp", skus, listener), 30000L, new e.a.a.a.g_2(impl, listener)) == null) {
                listener.a(impl.b(), null);
            }
        } else {
            String tag = BillingHelper.TAG;
            Toast.makeText(this.activity, new StringBuilder("Setup Error (").append(billingResult.a).append(')').toString(), 1).show();
        }
    }

    public UpgradeLauncher(e.a.a.a.d_2 billingClient, Activity activity) {
        this.billingClient = billingClient;
        this.activity = activity;
    }
}
