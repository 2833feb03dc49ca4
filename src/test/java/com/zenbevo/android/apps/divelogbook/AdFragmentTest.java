/*
 * Checks the banner fragment at the bottom of the main screen. Without a purchase it shows a
 * measured, visible AdView. Once the test billing client holds an upgrade purchase, the fragment
 * shows a view with zero height. The test hooks on BillingClient keep purchases between tests, so
 * they are cleared after each one.
 */
package com.zenbevo.android.apps.divelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The banner at the foot of the main screen, none once upgraded. */
@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    @After
    public void emptyStore() {
        // Without this, the purchase added by one test would also remove the banner in the other
        // test.
        BillingClient.clearPurchasesForTest();
    }

    private View banner() {
        // visible() attaches the window and lays it out, so the view heights are measured and not
        // zero by default.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        return main.getSupportFragmentManager().findFragmentById(R.id.ad_fragment).getView();
    }

    @Test
    public void showsABannerWhenNotUpgraded() {
        View view = banner();
        assertTrue(view instanceof AdView);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.getHeight() > 0);
    }

    @Test
    public void noBannerOnceUpgraded() throws Exception {
        // The restore at start finds the purchase a test put in and sets the flag.
        BillingClient.putPurchaseForTest(new Purchase("{\"productId\":\"upgrade\",\"purchaseToken\":\"t2\"}", ""));
        // The purchase has to be in the store before MainActivity starts, because the restore runs
        // at start.
        ShadowLooper.idleMainLooper();
        View view = banner();
        assertFalse(view instanceof AdView);
        // Zero height shows the space is taken away entirely, not merely left blank.
        assertEquals(0, view.getHeight());
    }
}
