package app.certification.photo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Stores only the delegate; nothing else from the constructor arguments is kept.
 */
public class SessionCallbackAdapter implements GoogleMap.CancelableCallback {
    public final Marker delegate;

    public SessionCallbackAdapter(SiteListFragment fragment, Marker delegate) {
        this.delegate = delegate;
    }

    /** Shows the site's name once the camera has reached its marker. */
    @Override
    public void onFinish() {
        delegate.showInfoWindow();
    }

    @Override
    public void onCancel() {
    }
}
