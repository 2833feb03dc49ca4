/*
 * Supplies the fragment's view: a banner AdView when the upgrade has not been purchased, or a
 * full-width, zero-height ViewStub when it has. The view is built in onAttach and returned
 * unchanged by onCreateView, so onAttach must run first. The load, pause, resume and destroy
 * callbacks act only when the stored view is an AdView. onResume also re-reads the purchase state
 * to hide or show the ad.
 */
package com.zenbevo.android.apps.divelogbook;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import app.billing.upgrade.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdFragment extends Fragment {
    /**
     * Set in onAttach and cleared to null in onDestroy; loadAd, onPause and onResume check it for
     * null and for the AdView type before using it.
     */
    public View mAdView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!BillingHelper.Companion.isUpgradePurchased(context)) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mAdView = adView;
        }
        else {
            // The zero height lets the fragment take no vertical space when no ad is shown.
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            mAdView = new ViewStub(context);
            mAdView.setLayoutParams(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mAdView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAd();
    }

    /**
     * Builds a fresh request on each call. If loading throws IllegalStateException, it posts
     * itself on the view to retry after 3000 ms, and keeps retrying until a load no longer throws
     * or onDestroy has cleared the view.
     */
    public final void loadAd() {
        if (mAdView != null && mAdView instanceof AdView) {
            final AdRequest.Builder builder = new AdRequest.Builder();
            try {
                ((AdView)mAdView).loadAd(builder.build());
            }
            catch(IllegalStateException err) {
                // Retry the request after a delay.
                mAdView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdFragment.this.loadAd();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null && mAdView instanceof AdView)
            ((AdView)mAdView).destroy();
        mAdView = null;
    }

    @Override
    public void onPause() {
        if (mAdView != null && mAdView instanceof AdView)
            ((AdView)mAdView).pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ctx = getContext();
        // getContext() may be null here, and both the view and a context are needed.
        if (mAdView != null && mAdView instanceof AdView && ctx != null) {
            ((AdView)mAdView).resume();
            // The purchase state is read again here, so an upgrade made after onAttach hides the
            // ad that was already created.
            if (BillingHelper.Companion.isUpgradePurchased(getContext()))
                mAdView.setVisibility(View.GONE);
            else
                mAdView.setVisibility(View.VISIBLE);
        }
    }
}
