/*
 * Lists the dive sites of each named place, shows the ones with coordinates as map markers, and
 * lets the user edit one site or merge several through a multi-choice action mode. Once the map is
 * ready, a SiteLoader reads places and then their sites. onLoadFinished then puts the list into
 * SiteAdapter, rebuilds the markers and, while the camera is at its minimum zoom, fits it to the
 * sites' bounds. Checked rows collect in selectedSites in check order. Edit sends the single site
 * to SiteEditActivity and saves the returned values in onActivityResult. Merge makes the first
 * checked site the target and, after a confirmation dialog, hands the others to MergeSitesTask.
 */
package app.certification.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenbevo.android.apps.divelogbook.SiteEditActivity;
import com.zenbevo.android.lib.photo.R;

import app.billing.upgrade.FenveTixContract.LogsContract;
import app.billing.upgrade.FenveTixContract.PlacesContract;
import app.billing.upgrade.FenveTixContract.SitesContract;
import app.fenvetix.dialogs.DialogHostFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This class displays a site list that allows users to select multiple sites
 * for merging or editing.
 *
 * @see SiteEditActivity
 */
public class SiteListFragment extends DiveBaseFragment implements AdapterView.OnItemClickListener,
                                                                  AbsListView.MultiChoiceModeListener {

    /**
     * Dialog id passed to DialogHostFragment in onActionItemClicked and matched again in
     * createDialog.
     */
    private static final int DIALOG_MERGE_SITES = 101;

    public ListView listView;
    /**
     * Kept so onPause and the merge confirmation can close the mode; onDestroyActionMode sets it
     * back to null.
     */
    public ActionMode actionMode;
    /**
     * Sites checked in the current action mode, in check order, so index 0 becomes the merge
     * target. It is emptied when the mode ends and whenever the loader delivers or resets data,
     * because a new load replaces every SiteItem object.
     */
    public final List<SiteItem> selectedSites = new ArrayList<>();
    /**
     * Null until onMapReady; onLoadFinished and onItemClick skip all map work while it is null.
     */
    public GoogleMap map;
    /**
     * Set in onAttach; used by the edit task here and by MergeSitesTask.
     */
    public ContentResolver contentResolver;
    /**
     * One entry per loaded site in list order, holding that site's marker or null when the site
     * has no location.
     */
    public final List<Marker> markers = new ArrayList<>();

    /** A loader callback that updates a list of markers. */
    public final LoaderManager.LoaderCallbacks<List<SiteItem>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<SiteItem>>() {
        @Override
        public Loader<List<SiteItem>> onCreateLoader(int id, Bundle args) {
            // forceLoad starts the first load at once, because SiteLoader.onStartLoading only
            // registers its observer.
            SiteLoader loader = new SiteLoader(getActivity());
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<SiteItem>> loader, List<SiteItem> data) {
            // The adapter installed in onCreateView is a SiteAdapter, which this cast relies on.
            SiteAdapter adapter = (SiteAdapter) listView.getAdapter();
            adapter.sites = data;
            adapter.notifyDataSetChanged();
            selectedSites.clear();

            if (map != null) {
                // Drops every old marker before markers for the new data are added.
                map.clear();
                markers.clear();
                int count = 0;
                // The latitude extremes start at opposite infinities so the first located site
                // sets both. Longitude starts as NaN and is seeded directly from the first point,
                // because its span can wrap across the antimeridian.
                double minLat = Double.POSITIVE_INFINITY;
                double maxLat = Double.NEGATIVE_INFINITY;
                double minLng = Double.NaN;
                double maxLng = Double.NaN;
                for (SiteItem item : data) {
                    if (item.location != null) {
                        minLat = Math.min(minLat, item.location.latitude);
                        maxLat = Math.max(maxLat, item.location.latitude);
                        double lng = item.location.longitude;
                        if (Double.isNaN(minLng)) {
                            minLng = lng;
                            maxLng = lng;
                        } else if (!isLongitudeInRange(lng, minLng, maxLng)) {
                            double westStretch = minLng - lng;
                            if (westStretch < 0) {
                                westStretch += 360;
                            }
                            double eastStretch = lng - maxLng;
                            if (eastStretch < 0) {
                                eastStretch += 360;
                            }
                            // On equal stretches the east side is extended.
                            if (westStretch < eastStretch) {
                                minLng = lng;
                            } else {
                                maxLng = lng;
                            }
                        }
                        count++;
                        MarkerOptions markerOptions = getMarkerOptions(item.placeName, item.siteName, item.location);
                        // Stored on the item so a click on its row can move the camera to this
                        // marker.
                        item.marker = map.addMarker(markerOptions);
                    }
                    markers.add(item.marker);
                }
                // A count of zero means no site has a location; the longitudes are then still NaN,
                // and getBounds would throw.
                if (count > 0) {
                    float zoom = map.getCameraPosition().zoom;
                    float zoomLimit = map.getMinZoomLevel();
                    // Fit the camera to the sites only while it has not been zoomed yet.
                    if (zoom == zoomLimit) {
                        // 30 dp converted to pixels; for example, a density of 2.0 gives 60 px.
                        float padding = getResources().getDisplayMetrics().density * 30;
                        // When minLng is greater than maxLng, as in the wrapped span above, the
                        // resulting LatLngBounds crosses the 180th meridian.
                        LatLngBounds bounds = getBounds(minLat, maxLat, minLng, maxLng);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
                        map.moveCamera(cameraUpdate);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<SiteItem>> loader) {
            // An empty list rather than null keeps getCount and getView valid.
            SiteAdapter adapter = (SiteAdapter) listView.getAdapter();
            adapter.sites = new ArrayList<>();
            adapter.notifyDataSetChanged();
            selectedSites.clear();
        }
    };

    @Override
    public void onPause() {
        // Finishing the mode triggers onDestroyActionMode, so no selection survives the pause.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_site_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setMultiChoiceModeListener(this);
        // Modal multiple choice opens the action mode on a long press and routes check changes to
        // this fragment's MultiChoiceModeListener methods.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Starts with an empty list; onLoadFinished fills it.
        listView.setAdapter(new SiteAdapter(getActivity(), null));
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed for onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    /** Called to activate action mode. */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so the mode can be finished from outside its own callbacks.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.fragment_site_list, menu);
        return true;
    }

    /** Updates the selected sites and the visible menu items. */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        Menu menu = mode.getMenu();
        // The item is looked up by position; remove matches by identity, because SiteItem does not
        // override equals.
        SiteItem item = (SiteItem) listView.getItemAtPosition(position);
        if (checked) {
            selectedSites.add(item);
        } else {
            selectedSites.remove(item);
        }
        // Exactly one checked site shows only edit and exactly two show only merge; any other
        // count leaves visibility as it was, so with three or more the merge item set at two stays
        // shown.
        switch (selectedSites.size()) {
            case 1:
                menu.findItem(R.id.action_edit_site).setVisible(true);
                menu.findItem(R.id.action_merge_sites).setVisible(false);
                break;
            case 2:
                menu.findItem(R.id.action_edit_site).setVisible(false);
                menu.findItem(R.id.action_merge_sites).setVisible(true);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        MapsInitializer.initialize(getActivity());
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Leaves the default: centre on the marker and show its info window.
                return false;
            }
        });
        // Loader id 0: the first call builds the loader through loaderCallbacks, and later calls
        // reuse the existing loader and redeliver its data.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_upgrade).setVisible(false);
    }

    /** Moves the camera to the marker of the clicked site. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SiteItem item = (SiteItem) parent.getItemAtPosition(position);
        final Marker marker = item.marker;
        // Sites without coordinates have no marker, and nothing happens before the map is ready.
        if (marker != null && map != null) {
            CameraUpdate cameraUpdate;
            // Below zoom level 13 the camera zooms in to 13; otherwise it keeps its zoom.
            if (map.getCameraPosition().zoom < 13.0f) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 13f);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
            }
            // Passes this fragment and the clicked marker to SessionCallbackAdapter, which is used
            // as the animation callback.
            map.animateCamera(cameraUpdate, new SessionCallbackAdapter(this, marker));
        }
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_MERGE_SITES:
                // These keys match the ones written into the bundle in onActionItemClicked.
                String sourceNames = args.getString("sourceNames");
                final String targetName = args.getString("targetName");
                final int target = args.getInt("target");
                final ArrayList<Integer> sources = args.getIntegerArrayList("sources");
                return new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_merge_sites)
                        .setMessage(getString(R.string.message_merge_sites_question, sourceNames, targetName))
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing the mode clears selectedSites; the task gets the
                                // source ids captured in the bundle, so it is unaffected.
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                new MergeSitesTask(SiteListFragment.this, sources, target).execute();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), null)
                        .create();
            default:
                // Any other dialog id is left to the base class.
                return super.createDialog(id, args);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 0 is the one used when SiteEditActivity is started for an edit.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // -1 when the extra is absent.
            final long siteNumber = data.getLongExtra("siteNumber", -1);
            final String newPlaceName = data.getStringExtra("newPlaceName");
            final String newSiteName = data.getStringExtra("newSiteName");
            // A null location clears the stored coordinates below.
            final LatLng newLocation = data.getParcelableExtra("newLocation");
            new AsyncTask<Void, Void, String>() {
                @Override
                public String doInBackground(Void... params) {
                    // Empty names are rejected by throwing on the background thread, before any
                    // query runs.
                    if (TextUtils.isEmpty(newPlaceName) || TextUtils.isEmpty(newSiteName)) {
                        throw new IllegalArgumentException("The Place & Site name must not be empty.");
                    }

                    // Check if the key "newPlaceName + newSiteName" is duplicated.
                    Cursor uniqueCursor = contentResolver.query(SitesContract.uri, new String[] { "COUNT(*)" },
                            "placeName = ? AND siteName = ? AND siteNo != ?", new String[] {
                            newPlaceName, newSiteName, String.valueOf(siteNumber) }, null);
                    try {
                        // Counts the other sites (siteNo differs) with the same place and site
                        // name; any match returns a warning and skips the update.
                        if (uniqueCursor.moveToFirst() && uniqueCursor.getInt(0) > 0) {
                            return getString(R.string.message_non_unique_site_name);
                        }
                    } finally {
                        uniqueCursor.close();
                    }

                    // Update the database.
                    ContentValues values = new ContentValues();
                    values.put("placeName", newPlaceName);
                    values.put("siteName", newSiteName);
                    if (newLocation != null) {
                        // Stored as integer microdegrees: 35.123456 becomes 35123456, with the
                        // cast truncating toward zero.
                        values.put("latitudeE6", (int) (newLocation.latitude * 1E6));
                        values.put("longitudeE6", (int) (newLocation.longitude * 1E6));
                    } else {
                        values.putNull("latitudeE6");
                        values.putNull("longitudeE6");
                    }
                    // The id appended to the URI limits the update to the edited site's row.
                    contentResolver.update(ContentUris.withAppendedId(SitesContract.uri, siteNumber), values, null, null);
                    return null;
                }

                @Override
                public void onPostExecute(String warningMessage) {
                    // A null result means the row was saved; the activity check covers a fragment
                    // that detached while the task ran.
                    if (warningMessage != null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), warningMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken here so every later database call can use it, including MergeSitesTask's.
        contentResolver = activity.getContentResolver();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_site:
                if (selectedSites.size() != 1) {
                    throw new IllegalArgumentException();
                }
                // Request code 0 routes the editor's result to onActivityResult.
                SiteItem site = selectedSites.get(0);
                Intent intent = new Intent(getActivity(), SiteEditActivity.class);
                intent.putExtra("siteNumber", site.siteNumber);
                intent.putExtra("placeName", site.placeName);
                intent.putExtra("siteName", site.siteName);
                intent.putExtra("location", site.location);
                startActivityForResult(intent, 0);
                return true;
            case R.id.action_merge_sites:
                if (selectedSites.size() < 2) {
                    throw new IllegalArgumentException();
                }
                // The earliest checked site is the target. Example: checking A, then B, then C
                // merges B's and C's logs into A.
                SiteItem target = selectedSites.get(0);
                // Narrowed to int for the Bundle and MergeSitesTask.
                int targetSiteNo = (int) target.siteNumber;
                String targetName = target.placeName + " " + target.siteName;
                ArrayList<Integer> sources = new ArrayList<>();
                StringBuilder namesBuilder = new StringBuilder();
                for (int i = 1; i < selectedSites.size(); i++) {
                    SiteItem source = selectedSites.get(i);
                    sources.add((int) source.siteNumber);
                    // Each source name goes on its own line for the dialog message.
                    namesBuilder.append(source.placeName).append(" ").append(source.siteName).append("\n");
                }
                Bundle args = new Bundle();
                args.putInt("target", targetSiteNo);
                args.putString("targetName", targetName);
                args.putIntegerArrayList("sources", sources);
                args.putString("sourceNames", namesBuilder.toString());
                // The dialog id and bundle let createDialog build the confirmation for this
                // fragment.
                DialogHostFragment.newInstance(this, DIALOG_MERGE_SITES, args).show(getFragmentManager(),
                        "mergeDialog");
                return true;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whether the mode was finished in code or closed by the user.
        actionMode = null;
        selectedSites.clear();
    }

    /** Whether the longitude lies between west and east, crossing the antimeridian if west > east. */
    private static boolean isLongitudeInRange(double lng, double west, double east) {
        // Example with a wrapped span from 170 to -178: longitude 179 lies inside (179 >= 170),
        // while 0 does not.
        if (west <= east) {
            return west <= lng && lng <= east;
        }
        return west <= lng || lng <= east;
    }

    /** Builds the bounds that include all site locations. */
    private static LatLngBounds getBounds(double minLat, double maxLat, double minLng, double maxLng) {
        // NaN means no located site was seen; onLoadFinished calls this only when count > 0.
        if (Double.isNaN(minLng)) {
            throw new IllegalStateException("no included points");
        }
        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }

    /** A list adapter to show dive sites. */
    public static class SiteAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public List<SiteItem> sites;

        public SiteAdapter(Context context, List<SiteItem> sites) {
            this.inflater = LayoutInflater.from(context);
            // A null list becomes empty so getCount never sees null.
            if (sites == null) {
                this.sites = new ArrayList<>();
            } else {
                this.sites = sites;
            }
        }

        @Override
        public int getCount() { return sites.size(); }

        /** Returns false for a site item without a site name. */
        @Override
        public boolean isEnabled(int position) {
            SiteItem site = sites.get(position);
            // ListView treats a disabled row as not clickable, so sites without a name cannot be
            // selected for editing.
            return !TextUtils.isEmpty(site.siteName);
        }

        @Override
        public Object getItem(int position) { return sites.get(position); }

        /**
         * Every row reports id 0; the listeners in this class look items up by position.
         */
        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_site, parent, false);
            }
            SiteItem site = sites.get(position);
            ((TextView) convertView.findViewById(R.id.placeName)).setText(site.placeName);
            ((TextView) convertView.findViewById(R.id.fillCount)).setText(String.valueOf(site.siteCount));
            // A blank site name shows as italic "unknown"; the typeface is reset in the other
            // branch because rows are recycled.
            if (TextUtils.isEmpty(site.siteName)) {
                ((TextView) convertView.findViewById(R.id.siteName)).setTypeface(null, Typeface.ITALIC);
                ((TextView) convertView.findViewById(R.id.siteName)).setText("unknown");
            } else {
                ((TextView) convertView.findViewById(R.id.siteName)).setTypeface(null, Typeface.NORMAL);
                ((TextView) convertView.findViewById(R.id.siteName)).setText(site.siteName);
            }
            if (site.location != null) {
                convertView.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so rows with and without a location stay
                // aligned.
                convertView.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /** A data model for a dive site. */
    public static class SiteItem {
        /**
         * Value of the siteNo column, which is used as the row id in the site URI.
         */
        public long siteNumber;
        public String placeName;
        public String siteName;
        /**
         * Read from the COUNT(siteNo) column of the site query.
         */
        public int siteCount;
        /**
         * Set only by onLoadFinished for a site with a location; otherwise null.
         */
        public Marker marker;
        /**
         * Null unless both coordinate columns are non-null.
         */
        public LatLng location;
    }

    /** An async task loader to retrieve the dive sites of all places. */
    public static class SiteLoader extends AsyncTaskLoader<List<SiteItem>> {

        public final ContentResolver contentResolver;
        /**
         * ForceLoadContentObserver reports changes as content changes, which start a new load
         * while the loader is started.
         */
        public final ForceLoadContentObserver observer;

        public SiteLoader(Context context) {
            super(context);
            this.contentResolver = context.getContentResolver();
            this.observer = new ForceLoadContentObserver();
        }

        @Override
        public void onStartLoading() {
            // Watches the logs URI and its descendants; the first load comes from forceLoad in
            // onCreateLoader, not from here.
            contentResolver.registerContentObserver(LogsContract.uri, true, observer);
        }

        @Override
        public void onStopLoading() {
            contentResolver.unregisterContentObserver(observer);
        }

        @Override
        public void onReset() {
            contentResolver.unregisterContentObserver(observer);
        }

        @Override
        public List<SiteItem> loadInBackground() {
            List<SiteItem> items = new ArrayList<>();
            // Reads every place; a row with a null name is skipped.
            Cursor placeCursor = contentResolver.query(PlacesContract.uri, new String[] { "placeName" },
                    null, null, null);
            while (placeCursor.moveToNext()) {
                String placeName = placeCursor.getString(0);
                if (placeName == null) {
                    continue;
                }
                // One site query per place, filtered by that place's name.
                Cursor siteCursor = contentResolver.query(SitesContract.uri,
                        new String[] { "siteNo", "siteName", "latitudeE6", "longitudeE6", "COUNT(siteNo)" },
                        "placeName = ?", new String[] { placeName }, null);
                while (siteCursor.moveToNext()) {
                    SiteItem item = new SiteItem();
                    item.siteNumber = siteCursor.getLong(0);
                    item.placeName = placeName;
                    item.siteName = siteCursor.getString(1);
                    item.siteCount = siteCursor.getInt(4);
                    if (!siteCursor.isNull(2) && !siteCursor.isNull(3)) {
                        // Microdegrees back to degrees: 35123456 becomes 35.123456.
                        double lat = siteCursor.getDouble(2) / 1E6;
                        double lng = siteCursor.getDouble(3) / 1E6;
                        item.location = new LatLng(lat, lng);
                    }
                    items.add(item);
                }
                // Each site cursor is closed before the next place is read.
                siteCursor.close();
            }
            placeCursor.close();
            return items;
        }
    }

}
