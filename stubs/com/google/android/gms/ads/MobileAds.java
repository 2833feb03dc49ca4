// Stands in for Play services ads' com.google.android.gms.ads.MobileAds, which is not served here: there is
// no ad network to set up, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
