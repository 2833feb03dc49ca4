/*
 * Checks the upgrade purchase state from app start through the settings entry. First the restore
 * at start must clear a flag that was set without a purchase. Then a buy with an empty store must
 * leave the app unpaid and show no toast. Finally a purchase put into the store must mark the app
 * paid, be acknowledged, and change the entry's summary and enabled state.
 */
package app.billing.upgrade;

import static app.certification.photo.list.TestHosts.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The restore at start and the buy flow, through the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Purchases put in by one test are removed, so the next test starts with an empty store.
     */
    @After
    public void emptyStore() {
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void unpaidUntilATestPutsAPurchaseIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ApplicationBase has started the restore; the store holds no purchase, so it clears the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("xjd4ho9as45if3p12", true).commit();
        // Runs the restore callbacks posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertFalse(BillingHelper.Companion.isUpgradePurchased(app));

        SettingsActivity.SettingsFragment fragment = openSettings();
        Context context = fragment.requireContext();
        Preference upgrade = fragment.findPreference(context.getString(R.string.pref_key_upgrade));
        // The buy flow runs and ends without a purchase.
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        // An unpaid end shows no toast.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(BillingHelper.Companion.isUpgradePurchased(context));

        Purchase purchase = new Purchase("{\"productId\":\"upgrade\",\"purchaseToken\":\"t1\",\"acknowledged\":false}", "");
        BillingClient.putPurchaseForTest(purchase);
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(BillingHelper.Companion.isUpgradePurchased(context));
        assertTrue(purchase.isAcknowledged());
        // Once paid, the entry shows the upgraded summary and can no longer be clicked.
        assertEquals(context.getString(R.string.summary_upgraded), upgrade.getSummary());
        assertFalse(upgrade.isEnabled());
    }
}
