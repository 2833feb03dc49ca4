/*
 * Robolectric tests of the Map section's site list; the class also provides the static helpers
 * settle, tap and value used by DiveLocationMapTest. Logs are added with addLog and the section is
 * opened from the drawer; each distinct place and site pair of the logs becomes one list row with
 * its log count. The tests act through the fragment's own action mode and onActionItemClicked,
 * answer SiteEditActivity by hand with receiveResult, and read the sites and logs providers back.
 */
package app.certification.photo;

import static app.certification.photo.list.TestHosts.addLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.zenbevo.android.apps.divelogbook.MainActivity;
import com.zenbevo.android.apps.divelogbook.SiteEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.billing.upgrade.FenveTixContract.LogsContract;
import app.billing.upgrade.FenveTixContract.SitesContract;
import app.fenvetix.dialogs.DialogHostFragment;

/** The Map section lists the sites with counts and markers, centres on one, edits and merges them. */
@RunWith(RobolectricTestRunner.class)
public class SiteListFragmentTest {
    /**
     * Reads the sites and logs providers directly to check what the screens stored.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Both are set by openSites, which every test calls before using them.
     */
    private MainActivity activity;
    private SiteListFragment fragment;

    /** Runs the main looper until the background loads and tasks have reported back. */
    static void settle() throws InterruptedException {
        // Forty rounds of idle plus a 20 ms sleep, about 800 ms, give background threads time to
        // post results that a later idle then runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void tap(View view, float x, float y) {
        // Down and up at the same point 10 ms apart make a tap, not a long press or a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns the first site row with that siteName, as a string, for example "7140000" for a
     * latitudeE6.
     */
    static String value(ContentResolver resolver, Uri uri, String column, String site) {
        Cursor cursor = resolver.query(uri, new String[] { column }, "siteName = ?", new String[] { site }, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** Starts the app and picks Map in the drawer. */
    private void openSites() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_site_map, 0);
        settle();
        // The section's fragment is found by its tag "Map" in the activity's support fragment
        // manager.
        fragment = (SiteListFragment) activity.getSupportFragmentManager().findFragmentByTag("Map");
    }

    private SiteListFragment.SiteItem item(String site) {
        return (SiteListFragment.SiteItem) fragment.listView.getItemAtPosition(position(site));
    }

    private int position(String site) {
        // Scans the whole list and throws an AssertionError naming the site when it is absent, so
        // a missing site fails loudly.
        for (int i = 0; i < fragment.listView.getCount(); i++) {
            if (site.equals(((SiteListFragment.SiteItem) fragment.listView.getItemAtPosition(i)).siteName)) {
                return i;
            }
        }
        throw new AssertionError(site);
    }

    private String count(String site) {
        // Builds a fresh row view for the site and reads the log count it shows.
        View row = fragment.listView.getAdapter().getView(position(site), null, fragment.listView);
        return ((TextView) row.findViewById(R.id.fillCount)).getText().toString();
    }

    /** Checks the sites in the list, then picks an action of the action mode. */
    private void act(int menuId, String... sites) {
        // An action mode from an earlier call is finished first, so the new checks start from an
        // empty selection.
        if (fragment.actionMode != null) {
            fragment.actionMode.finish();
        }
        for (String site : sites) {
            fragment.listView.setItemChecked(position(site), true);
        }
        // Calls the fragment's handler directly with the item from its current mode's menu, so at
        // least one site must have been checked for actionMode to exist.
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(menuId));
    }

    @Test
    public void sitesAreListedWithCountsAndMarkersAndATapCentresOnOne() throws Exception {
        // Blue Cave has two logs, one with a position; Blue Corner has a position; Chandelier Cave
        // has none. That gives 3 rows and counts of 2 and 1.
        addLog("placeName", "Okinawa", "siteName", "Blue Cave", "latitudeE6", "26440000", "longitudeE6", "127770000");
        addLog("placeName", "Okinawa", "siteName", "Blue Cave");
        addLog("placeName", "Palau", "siteName", "Blue Corner", "latitudeE6", "7140000", "longitudeE6", "134220000");
        addLog("placeName", "Palau", "siteName", "Chandelier Cave");
        openSites();

        assertEquals(3, fragment.listView.getCount());
        assertEquals("2", count("Blue Cave"));
        assertEquals("1", count("Blue Corner"));
        // A site without a position gets no marker.
        assertNull(item("Chandelier Cave").marker);
        LatLng corner = item("Blue Corner").marker.getPosition();
        assertEquals(7.14, corner.latitude, 1e-6);
        // The camera was moved to the two sites that have a position.
        LatLng target = fragment.map.getCameraPosition().target;
        // The camera target lies strictly between the two positioned sites: latitudes 7.14 to
        // 26.44 and longitudes 127.77 to 134.22.
        assertTrue(target.latitude > 7.14 && target.latitude < 26.44);
        assertTrue(target.longitude > 127.77 && target.longitude < 134.22);

        fragment.listView.performItemClick(null, position("Blue Corner"), 0);
        // A row tap moves the camera exactly onto that site's marker.
        assertEquals(corner, fragment.map.getCameraPosition().target);
    }

    @Test
    public void aSiteIsEditedUniquelyAndSitesAreMerged() throws Exception {
        addLog("placeName", "Okinawa", "siteName", "Blue Cave");
        addLog("placeName", "Okinawa", "siteName", "Manza");
        addLog("placeName", "Palau", "siteName", "Blue Corner");
        openSites();

        // Edit: rename Manza and set its position with a tap on the map's centre.
        act(R.id.action_edit_site, "Manza");
        // The edit action starts SiteEditActivity for a result; that request is built into the
        // edit screen so its answer can be fed back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // visible() attaches the window, so the map view has a size and the tap at its centre
        // lands.
        SiteEditActivity edit = Robolectric.buildActivity(SiteEditActivity.class, request).setup().visible().get();
        settle();
        ((EditText) edit.findViewById(R.id.editSiteName)).setText("Manza Point");
        View map = edit.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        edit.findViewById(R.id.buttonSaveSite).performClick();
        // Hands the edit screen's result back to the main activity as the answer to its request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        settle();
        // A stored latitudeE6 of "0" shows that the centre tapped for this site without a position
        // was latitude 0, and the place name stays Okinawa.
        assertEquals("0", value(resolver, SitesContract.uri, "latitudeE6", "Manza Point"));
        assertEquals("Okinawa", value(resolver, SitesContract.uri, "placeName", "Manza Point"));

        // A place and site pair that another site has is refused.
        act(R.id.action_edit_site, "Manza Point");
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer is built by hand, echoing the request's siteNumber and asking for the pair
        // Okinawa and Blue Cave, which another site already has.
        Intent result = new Intent().putExtra("siteNumber", request.getLongExtra("siteNumber", -1))
                .putExtra("newPlaceName", "Okinawa").putExtra("newSiteName", "Blue Cave");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        settle();
        assertEquals(activity.getString(R.string.message_non_unique_site_name), ShadowToast.getTextOfLatestToast());

        // Merge: the first checked site is the target and takes the other's logs.
        act(R.id.action_merge_sites, "Blue Cave", "Manza Point");
        // One idle shows the merge dialog before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogHostFragment dialog = (DialogHostFragment) activity.getSupportFragmentManager().findFragmentByTag("mergeDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Log 2 was Manza's log; after the merge it carries Blue Cave's name.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(LogsContract.uri, 2), new String[] { "siteName" }, null, null, null);
        cursor.moveToFirst();
        assertEquals("Blue Cave", cursor.getString(0));
        cursor.close();
        // Blue Cave now counts its own log plus the merged one.
        assertEquals("2", count("Blue Cave"));
    }
}
