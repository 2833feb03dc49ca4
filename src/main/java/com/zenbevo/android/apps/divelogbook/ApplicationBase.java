package com.zenbevo.android.apps.divelogbook;

import android.app.Application;
import android.content.pm.PackageManager;

import app.fenvetix.android.apps.logbook.data.AppSettings;
import app.billing.upgrade.BillingHelper;
import app.billing.upgrade.HasPhotosTask;
import app.billing.upgrade.PurchaseLogFunction;
import app.billing.upgrade.PurchaseUpdatedListener;
import app.billing.upgrade.UpgradeRestorer;

import b.s;

import e.a.a.a.d_2;
import e.c.b.a.f.a.nw1;

public class ApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Builds the billing client and connects it.
        BillingHelper.Companion billingHelper = BillingHelper.Companion;
        d_2.b_2 builder = d_2.a(this);
        builder.d = true;
        // Purchase updates are handed to PurchaseLogFunction.
        builder.e = new PurchaseUpdatedListener(PurchaseLogFunction.INSTANCE);
        d_2 billingClient = builder.a();
        // The restorer gets both the client and this context.
        billingClient.a(new UpgradeRestorer(billingClient, this));

        // Initializes ads with the application id from the manifest meta-data.
        try {
            String applicationId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.google.android.gms.ads.APPLICATION_ID");
            // applicationId is null when the meta-data has no such key.
            nw1.a().a(this, applicationId, null);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only skips ad setup, because billing was already started above.
            e.printStackTrace();
        }

        AppSettings.Companion appSettings = AppSettings.Companion;
        // This is started last, after billing and ad setup.
        new HasPhotosTask(this).execute(new s[0]);
    }
}
