/*
 * Supplies the shared map setup for dive-site fragments and leaves onMapReady to each subclass.
 * onViewCreated finds or creates a SupportMapFragment in the child fragment manager, then
 * registers this fragment for the map callback. createDialog is the last step for dialog ids a
 * subclass does not handle, and getMarkerOptions gives every subclass the same marker layout.
 */
package app.certification.photo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.fenvetix.dialogs.DialogHostFragment;

/**
 * The base of the fragments that show dive sites on a map. It puts the map into the view's
 * R.id.map container and asks for it, so that onMapReady reaches the subclass.
 */
public abstract class DiveBaseFragment extends Fragment implements OnMapReadyCallback,
                                                                   DialogHostFragment.DialogProvider {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child manager ties the map to this fragment's lifecycle, so the map is removed
        // together with this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        // A recreated fragment gets its map fragment back from the saved state.
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        // A new map is added only when none exists, so a recreated view never ends up holding two
        // maps.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // getMapAsync also works on a map whose add transaction is still pending; onMapReady on
        // this fragment runs once the map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dive_base, menu);
    }

    /** Subclasses handle their own dialog ids and pass the others here. */
    @Override
    public Dialog createDialog(int id, Bundle args) {
        throw new IllegalArgumentException("Unknown dialog id: " + id);
    }

    /** Options for a site's marker: the place name as the title and the site name below it. */
    public MarkerOptions getMarkerOptions(String placeName, String siteName, LatLng location) {
        // For example, ("Dahab", "Blue Hole", pos) gives a marker at pos titled "Dahab" with "Blue
        // Hole" as the snippet.
        return new MarkerOptions().position(location).title(placeName).snippet(siteName);
    }
}
