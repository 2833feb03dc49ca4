/*
 * Starts an in-app purchase when a preference is clicked. It builds a billing client whose
 * purchase updates pass through a delegate to an upgrade purchase listener. It then connects the
 * client and hands the connection callback to a launcher that holds the client and the activity.
 * Nothing happens if the fragment has no activity, but the click is always reported as handled.
 */
package app.certification.photo;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.billing.upgrade.PurchaseUpdateDelegate;
import app.billing.upgrade.PurchaseUpdatedListener;
import app.billing.upgrade.UpgradeLauncher;
import app.billing.upgrade.UpgradePurchaseListener;

import com.android.billingclient.api.BillingClient;
import com.zenbevo.android.apps.divelogbook.SettingsActivity;

/**
 * Starts the purchase flow through the billing client.
 */
public final class DialogPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public DialogPreferenceListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            UpgradePurchaseListener purchaseListener = new UpgradePurchaseListener(activity);
            BillingClient.Builder builder = BillingClient.newBuilder(activity);
            builder.enablePendingPurchases();
            PurchaseUpdateDelegate delegate = new PurchaseUpdateDelegate(purchaseListener);
            // The listener is set on the builder before build, so purchase updates from this
            // client reach the upgrade purchase listener.
            builder.setListener(new PurchaseUpdatedListener(delegate));
            BillingClient client = builder.build();
            // the purchase is launched once the client is connected
            client.startConnection(new UpgradeLauncher(client, activity));
        }

        return true;
    }
}
