// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): keeps markers,
// camera and listeners, and passes taps and marker drags on the plain map view to the listeners.
// It draws no tiles; screen points map to positions by the Web Mercator projection.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        // Before the view is laid out, this stub ignores the bounds and keeps the current zoom;
        // the real GoogleMap throws IllegalStateException for a bounds update on a map of size
        // zero.
        if (update.bounds != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // The highest zoom at which the bounds fit inside the view less the padding.
            double east = update.bounds.northeast.longitude;
            if (east < update.bounds.southwest.longitude) {
                east += 360.0;
            }
            double width = (east - update.bounds.southwest.longitude) / 360.0;
            double height = mercatorY(update.bounds.southwest.latitude) - mercatorY(update.bounds.northeast.latitude);
            double tile = 256 * view.getResources().getDisplayMetrics().density;
            double zoomX = log2((view.getWidth() - 2 * update.padding) / tile / width);
            double zoomY = log2((view.getHeight() - 2 * update.padding) / tile / height);
            zoom = (float) Math.min(zoomX, zoomY);
        }
        camera = CameraPosition.fromLatLngZoom(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    /** Moves at once and reports the end of the move on the main thread, as a finished animation. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /** A tap on the view: a marker under it is clicked, otherwise the map. */
    void tap(float x, float y) {
        Marker marker = markerAt(x, y, false);
        if (marker != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** A long press: starts dragging the draggable marker under it, if any. */
    Marker startDrag(float x, float y) {
        Marker marker = markerAt(x, y, true);
        if (marker != null && onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        return marker;
    }

    void drag(Marker marker, float x, float y, boolean end) {
        marker.setPosition(fromScreen(x, y));
        if (onMarkerDragListener != null) {
            if (end) {
                onMarkerDragListener.onMarkerDragEnd(marker);
            } else {
                onMarkerDragListener.onMarkerDrag(marker);
            }
        }
    }

    private Marker markerAt(float x, float y, boolean draggableOnly) {
        // In this stub, a square reaching 24 dp each way around the marker's position counts as a
        // hit; the real map tests the marker's icon, which by default sits above the position it
        // is anchored to.
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF point = toScreen(marker.getPosition());
            if ((!draggableOnly || marker.isDraggable()) && Math.abs(point.x - x) <= reach && Math.abs(point.y - y) <= reach) {
                return marker;
            }
        }
        return null;
    }

    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private PointF toScreen(LatLng latLng) {
        double world = worldSize();
        double dx = (latLng.longitude - camera.target.longitude) / 360.0;
        double dy = mercatorY(latLng.latitude) - mercatorY(camera.target.latitude);
        return new PointF((float) (view.getWidth() / 2.0 + dx * world), (float) (view.getHeight() / 2.0 + dy * world));
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double lng = camera.target.longitude + (x - view.getWidth() / 2.0) / world * 360.0;
        double my = mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    /** 0 at the north edge of the world, 1 at the south edge. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
