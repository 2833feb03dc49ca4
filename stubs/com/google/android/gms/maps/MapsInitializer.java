// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer): there is
// nothing to load, so it always answers success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
