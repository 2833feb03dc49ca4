// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): the stand-in
// map has no controls or gestures to set, so the app's settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
