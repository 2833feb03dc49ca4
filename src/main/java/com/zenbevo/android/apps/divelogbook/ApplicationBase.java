/*
 * Sets up process-wide services when the application starts. It builds a billing client that sends
 * purchase updates to a PurchaseUpdatedListener and connects it with an UpgradeRestorer callback.
 * It then initializes the ads SDK with an id read from the manifest meta-data, and finally starts
 * a HasPhotosTask.
 */
package com.zenbevo.android.apps.divelogbook;

import android.app.Application;
import android.content.pm.PackageManager;

import app.billing.upgrade.BillingHelper;
import app.billing.upgrade.HasPhotosTask;
import app.billing.upgrade.PurchaseLogFunction;
import app.billing.upgrade.PurchaseUpdatedListener;
import app.billing.upgrade.UpgradeRestorer;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;

public class ApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Builds the billing client and connects it.
        BillingHelper.Companion billingHelper = BillingHelper.Companion;
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The billing library requires pending purchases to be enabled before build(), or it
        // refuses to build the client.
        builder.enablePendingPurchases();
        builder.setListener(new PurchaseUpdatedListener(PurchaseLogFunction.INSTANCE));
        BillingClient billingClient = builder.build();
        billingClient.startConnection(new UpgradeRestorer(billingClient, this));

        // Initializes ads with the application id from the manifest meta-data.
        try {
            String applicationId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.google.android.gms.ads.APPLICATION_ID");
            MobileAds.initialize(this, applicationId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        new HasPhotosTask(this).execute();
    }
}
