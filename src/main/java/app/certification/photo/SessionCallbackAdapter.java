package app.certification.photo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Stores only the marker; nothing else from the constructor arguments is kept.
 */
public class SessionCallbackAdapter implements GoogleMap.CancelableCallback {
    public final Marker marker;

    public SessionCallbackAdapter(SiteListFragment fragment, Marker marker) {
        this.marker = marker;
    }

    /** Shows the site's name once the camera has reached its marker. */
    @Override
    public void onFinish() {
        marker.showInfoWindow();
    }

    @Override
    public void onCancel() {
    }
}
