package com.zenbevo.android.apps.divelogbook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import app.billing.upgrade.BillingHelper;
import e.c.b.a.a.d_2;
import e.c.b.a.a.e_2;
import e.c.b.a.a.f_2;

/**
 * Shows a banner view, or a zero-height stub once the upgrade is purchased.
 */
public class AdFragment extends Fragment {
    public View mAdView;
    @Override
    public void a(Context context) {
        super.a(context);
        if (!BillingHelper.Companion.isUpgradePurchased(context)) {
            f_2 adView = new f_2(context);
            adView.setAdSize(e_2.j);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mAdView = adView;
        }
        else {
            // Zero height, so the stub takes no space in the layout.
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            mAdView = new ViewStub(context);
            mAdView.setLayoutParams(params);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mAdView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        M = true;
        loadAd();
    }

    public final void loadAd() {
        // Only the banner view is loaded; a stub is left as it is.
        if (mAdView != null && mAdView instanceof f_2) {
            final d_2.a builder = new d_2.a();
            try {
                ((f_2)mAdView).a(new d_2(builder, null));
            }
            catch(IllegalStateException err) {
                // Retry the request after a delay.
                mAdView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This retries every 3000 ms, with no limit, until the request stops
                        // throwing IllegalStateException.
                        AdFragment.this.loadAd();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void B() {
        M = true;
        if (mAdView != null && mAdView instanceof f_2)
            ((f_2)mAdView).a();
        // A delayed retry that runs after this finds mAdView null and does nothing.
        mAdView = null;
    }

    @Override
    public void F() {
        if (mAdView != null && mAdView instanceof f_2)
            ((f_2)mAdView).b();
        M = true;
    }

    @Override
    public void G() {
        M = true;
        Context ctx = n();
        // n() may be null here, and both the view and a context are needed.
        if (mAdView != null && mAdView instanceof f_2 && ctx != null) {
            ((f_2)mAdView).c();
            // Purchase state is read again on each call, so an upgrade bought after attach hides
            // the view.
            if (BillingHelper.Companion.isUpgradePurchased(n()))
                mAdView.setVisibility(View.GONE);
            else
                mAdView.setVisibility(View.VISIBLE);
        }
    }
}
