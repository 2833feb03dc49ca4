package app.certification.photo;

import androidx.preference.Preference;

import app.billing.upgrade.PurchaseUpdateDelegate;
import app.billing.upgrade.PurchaseUpdatedListener;
import app.billing.upgrade.UpgradeLauncher;
import app.billing.upgrade.UpgradePurchaseListener;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;

/**
 * Starts the purchase flow through the billing client.
 */
public final class DialogPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment activity;
    public DialogPreferenceListener(SettingsActivity.SettingsFragment activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        d.k.a.e_2 act = activity.getActivity();
        // Without a host activity nothing is launched, but the click still counts as handled.
        if (act != null) {
            UpgradePurchaseListener purchaseListener = new UpgradePurchaseListener(act);
            e.a.a.a.d_2.b_2 builder = e.a.a.a.d_2.a(act);
            builder.d = true;
            PurchaseUpdateDelegate delegate = new PurchaseUpdateDelegate(purchaseListener);
            // Purchase updates reach the UpgradePurchaseListener through the delegate.
            builder.e = new PurchaseUpdatedListener(delegate);
            // A new client is built on every click, so each click starts its own connection and
            // purchase.
            e.a.a.a.d_2 client = builder.a();
            // the purchase is launched once the client is connected
            client.a(new UpgradeLauncher(client, act));
        }

        return true;
    }
}
