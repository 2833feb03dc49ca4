// Stands in for Play services ads' com.google.android.gms.ads.AdView, which is not served here and needs
// Google Play services: a placeholder banner, a solid coloured bar with the word "Advertisement", shown
// once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private final TextView banner;

    public AdView(Context context) {
        super(context);
        banner = new TextView(context);
        banner.setText("Advertisement");
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f));
        banner.setVisibility(GONE);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** There is no ad network here, so the unit is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // This stub only reveals the placeholder bar; the real AdView sends the request to the ad
        // network and shows whatever ad comes back.
        banner.setVisibility(VISIBLE);
    }

    /**
     * Does nothing in this stub; the real AdView pauses ad refreshing here.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }

    /** As wide as the parent allows (or the size's width), as high as the ad size (a smart banner 50 dp). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : dp(adSize.getHeight() == AdSize.AUTO_HEIGHT ? 50 : adSize.getHeight());
        if (adSize != null && adSize.getWidth() != AdSize.FULL_WIDTH) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(dp(adSize.getWidth()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
