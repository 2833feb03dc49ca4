/*
 * Shows and edits the map position of one dive log, chosen by the integer argument read in
 * onCreate. The content resolver taken at attach time reads the log's place name, site name and
 * coordinates, which are stored as integer micro-degrees. It writes new coordinates when the map
 * is tapped or the marker is dragged. updateMapMarker rebuilds the single marker from the stored
 * row, and a status line appears for five seconds when the names or the position are missing.
 * onMapReady wires the listeners and centers the camera on the marker if there is one.
 */
package app.certification.photo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.billing.upgrade.FenveTixContract;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenbevo.android.lib.photo.R;

public class DiveLocationMapFragment extends DiveBaseFragment {

    public ContentResolver contentResolver;

    /**
     * Row id appended to the logs URI for every read and write; it stays 0 until onCreate sets it.
     */
    public int fenveTixId = 0;

    public String placeName;
    public String siteName;

    public GoogleMap map;

    /**
     * The only marker on the map. updateMapMarker removes it before reading the row again, and a
     * drag replaces it with the dragged marker.
     */
    public Marker marker;

    /**
     * Bound in onCreateView; showStatus and updateMapMarker use it, so both must run after the
     * view is created.
     */
    public TextView statusView;

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contentResolver = context.getContentResolver();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required. A bundle without fenveTixNumber yields id 0.
        if (args == null) {
            throw new IllegalStateException("dive log number is not set");
        }
        fenveTixId = args.getInt("fenveTixNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dive_location_map, container, false);
        statusView = (TextView) view.findViewById(R.id.empty_message);

        ActivityCompat.invalidateOptionsMenu(getActivity());

        return view;
    }

    /**
     * Shows the message, then posts a task that hides the view again 5000 ms later.
     */
    public final void showStatus(String message) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(message);
        statusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusView.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before the context check, so later updateMapMarker calls can add markers even if
        // the rest of setup is skipped.
        map = googleMap;

        Context context = getContext();
        if (context == null) {
            return;
        }

        MapsInitializer.initialize(context);

        UiSettings settings = googleMap.getUiSettings();
        settings.setScrollGesturesEnabled(true);

        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap moves the marker only when the log has a site name. saveLocation writes
                // the tapped point and returns true, and then the marker is rebuilt from the
                // stored row.
                if (DiveLocationMapFragment.saveLocation(DiveLocationMapFragment.this, latLng)) {
                    updateMapMarker();
                }
            }
        });

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragEnd(Marker draggedMarker) {
                // Keeps the dragged marker as the current one. The row is written but the marker
                // is not rebuilt, because it already sits at the new position.
                DiveLocationMapFragment.this.marker = draggedMarker;
                saveLocation(DiveLocationMapFragment.this, draggedMarker.getPosition());
            }

            @Override
            public void onMarkerDragStart(Marker draggedMarker) {

            }

            @Override
            public void onMarkerDrag(Marker draggedMarker) {

            }
        });

        // Reads the row and adds the marker first, so the camera can center on it at zoom 14.
        updateMapMarker();
        if (marker != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14.0F));
        }
    }

    /**
     * Writes only when siteName, loaded by updateMapMarker, is non-empty, and returns whether it
     * wrote. Degrees are scaled by one million and cast to int, which truncates toward zero:
     * 35.6812345 is stored as 35681234.
     */
    public static boolean saveLocation(DiveLocationMapFragment fragment, LatLng position) {

        boolean result = false;

        if (fragment.siteName != null && !"".equals(fragment.siteName)) {
            ContentValues values = new ContentValues();
            values.put("latitudeE6", (int)(position.latitude * 1000000));
            values.put("longitudeE6", (int)(position.longitude * 1000000));

            Uri uri = ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fragment.fenveTixId);
            // The count returned by update is ignored, so true only means that a write was issued.
            fragment.contentResolver.update(uri, values, null , null);
            result = true;

        }
        return result;
    }

    public final void updateMapMarker() {

        LatLng location = null;

        // Any earlier marker is removed first, so at most one marker exists.
        if (marker != null) {
            marker.remove();
            marker = null;
        }

        Uri uri = ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fenveTixId);

        String[] projections = {
                "placeName",
                "siteName",
                "latitudeE6",
                "longitudeE6"
        };

        // Columns are then read by position in this projection: 0 place, 1 site, 2 latitude, 3
        // longitude.
        Cursor cursor = contentResolver.query(uri, projections, null, null, null);
        if (cursor != null) {
            // With no matching row, placeName and siteName keep their previous values and location
            // stays null.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                placeName = cursor.getString(0);
                siteName = cursor.getString(1);
                // Both coordinates must be non-null. The stored micro-degree integers are divided
                // back into degrees, so 35681234 gives 35.681234.
                if (!cursor.isNull(2) && !cursor.isNull(3)) {
                    double latitude = cursor.getDouble(2) / 1000000;
                    double longitude = cursor.getDouble(3) / 1000000;
                    location = new LatLng(latitude, longitude);
                }
            }
            cursor.close();
        }


        // Missing names take priority over a missing position, and in that case no marker is added
        // even if coordinates exist.
        if (TextUtils.isEmpty(placeName) || TextUtils.isEmpty(siteName)) {
            String toShow = getString(R.string.msg_map_location_info_is_not_set_yet);
            showStatus(toShow);
        } else {
            if (location == null) {
                showStatus(getString(R.string.msg_map_location_not_set_yet));
                return;
            }
            // If this runs before onMapReady, map is null: the status is hidden but no marker
            // appears until onMapReady calls this again.
            statusView.setVisibility(View.GONE);
            if (map != null) {
                MarkerOptions options = getMarkerOptions(placeName, siteName, location);
                // Made draggable so the drag listener set in onMapReady can save the new point.
                options.draggable(true);
                marker = map.addMarker(options);
                marker.showInfoWindow();
            }

        }
    }
}
