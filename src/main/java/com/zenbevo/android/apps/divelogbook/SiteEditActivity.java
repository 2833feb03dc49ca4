/*
 * Edits one site's two names and its map position. Values come from the intent on the first
 * create; after that the position is restored from saved state, while the EditTexts restore their
 * own text. The map shows the position and moves a single marker on every tap. save checks both
 * names and returns the site number, the trimmed names and the position as the activity result.
 */
package com.zenbevo.android.apps.divelogbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Edits the place name, the site name and the position of one site. The position is picked by a tap
 * on the map. The result goes back to SiteListFragment, which checks and stores it.
 */
public class SiteEditActivity extends AppCompatActivity implements OnMapReadyCallback {

    public long siteNumber;
    public LatLng location;
    public EditText placeNameView;
    public EditText siteNameView;
    public Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_edit);
        placeNameView = (EditText) findViewById(R.id.editPlaceName);
        siteNameView = (EditText) findViewById(R.id.editSiteName);

        Intent intent = getIntent();
        // -1 is returned unchanged when the caller gave no site number.
        siteNumber = intent.getLongExtra("siteNumber", -1);
        // Intent values are read only on the first create, so a rotation keeps the user's edits
        // and the tapped position.
        if (savedInstanceState == null) {
            placeNameView.setText(intent.getStringExtra("placeName"));
            siteNameView.setText(intent.getStringExtra("siteName"));
            location = intent.getParcelableExtra("location");
        } else {
            location = savedInstanceState.getParcelable("location");
        }

        // The same find-or-create step as in DiveBaseFragment, so a recreated activity reuses its
        // restored map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        findViewById(R.id.buttonSaveSite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, and then restoring gives null again.
        outState.putParcelable("location", location);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // With no position the map opens at its default camera and shows no marker until the first
        // tap.
        if (location != null) {
            marker = map.addMarker(new MarkerOptions().position(location));
            // Zoom 14.0 centers closely on the site.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14.0f));
        }
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                location = latLng;
                // The old marker is removed first, so the map never shows more than one marker.
                if (marker != null) {
                    marker.remove();
                }
                marker = map.addMarker(new MarkerOptions().position(latLng));
            }
        });
    }

    /** Returns the edit to the caller. SiteListFragment requires both names, so empty ones stay here. */
    public void save() {
        // Names are trimmed, so "  " becomes "" and fails the check below.
        String placeName = placeNameView.getText().toString().trim();
        String siteName = siteNameView.getText().toString().trim();
        // The place is checked first; when both are empty, only the place field shows the error.
        if (TextUtils.isEmpty(placeName)) {
            placeNameView.setError(getString(R.string.msg_site_edit_name_required));
            return;
        }
        if (TextUtils.isEmpty(siteName)) {
            siteNameView.setError(getString(R.string.msg_site_edit_name_required));
            return;
        }
        Intent data = new Intent();
        data.putExtra("siteNumber", siteNumber);
        data.putExtra("newPlaceName", placeName);
        data.putExtra("newSiteName", siteName);
        // May be null when no position was passed in and the map was never tapped.
        data.putExtra("newLocation", location);
        setResult(RESULT_OK, data);
        finish();
    }
}
