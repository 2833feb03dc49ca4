/*
 * Robolectric tests of the location tab in a dive log's pages. openLocation opens FenveTixActivity
 * at a log number, settles, switches the current page's tab host to "location" and returns that
 * child fragment. The tests then read its marker, map camera and status text, and send raw touch
 * events to the map's view. Positions are stored as integer degrees times a million (latitudeE6
 * and longitudeE6), so stored values are divided by 1E6 before being compared with the marker.
 */
package app.certification.photo;

import static app.certification.photo.list.TestHosts.addLog;
import static app.certification.photo.SiteListFragmentTest.settle;
import static app.certification.photo.SiteListFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenbevo.android.apps.divelogbook.FenveTixActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.upgrade.FenveTixContract.SitesContract;

/** A log's location tab shows the site's marker, stores a tapped position, or says what is missing. */
@RunWith(RobolectricTestRunner.class)
public class DiveLocationMapTest {
    /**
     * Used only to read back the site columns the map stores.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Opens the log in its pages, as the dive list does, and picks its location tab. */
    private DiveLocationMapFragment openLocation(long diveNo) throws InterruptedException {
        // The log number is put as an int extra, so the long from addLog is narrowed here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenveTixActivity.class)
                .putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", (int) diveNo);
        FenveTixActivity activity = Robolectric.buildActivity(FenveTixActivity.class, intent).setup().get();
        // The activity, its pager and the tab switch finish through posted work and background
        // loads, so the test settles after each step.
        settle();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager adapter's currentFragment is the page for the log named in the intent.
        DiveTabFragment page = ((FenveTixFragment.FenveTixPagerAdapter) pager.getAdapter()).currentFragment;
        page.tabHost.setCurrentTabByTag("location");
        settle();
        // The tab's fragment is registered in the page's child fragment manager under the same tag
        // as the tab.
        return (DiveLocationMapFragment) page.getChildFragmentManager().findFragmentByTag("location");
    }

    private View mapView(DiveLocationMapFragment fragment) {
        // The map fragment's own view is the one that receives the touch events.
        return fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    @Test
    public void theMarkerStandsAtTheSiteAndATapStoresANewPosition() throws Exception {
        long diveNo = addLog("placeName", "Palau", "siteName", "Blue Corner", "latitudeE6", "7140000", "longitudeE6", "134220000");
        DiveLocationMapFragment fragment = openLocation(diveNo);
        // The stored 7140000 divided by 1E6 gives the 7.14 the marker shows, and the camera is
        // centred on the same site, so its longitude is 134.22.
        assertEquals(7.14, fragment.marker.getPosition().latitude, 1e-6);
        assertEquals(134.22, fragment.map.getCameraPosition().target.longitude, 1e-6);
        // With a position present, the status message is hidden.
        assertEquals(View.GONE, fragment.statusView.getVisibility());

        // A tap a quarter of the map's width right of the centre (the camera looks at the marker).
        View map = mapView(fragment);
        tap(map, map.getWidth() * 0.75f, map.getHeight() / 2f);
        // The stored longitudeE6 is read back and scaled, so the check covers what was saved, not
        // only the marker.
        double longitude = Integer.parseInt(SiteListFragmentTest.value(resolver, SitesContract.uri, "longitudeE6", "Blue Corner")) / 1E6;
        assertEquals(longitude, fragment.marker.getPosition().longitude, 1e-6);
        assertEquals(true, longitude > 134.22);

        // A long press on the marker and a drag back to the map's centre store that position.
        long t = SystemClock.uptimeMillis();
        // The press starts where the previous tap put the marker, three quarters across the map.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() * 0.75f, map.getHeight() / 2f, 0));
        // Advancing the main looper's clock by one second lets the long press fire before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the same downTime t, ends 1000 ms later and lies at the map's centre,
        // so it ends the drag there.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        longitude = Integer.parseInt(SiteListFragmentTest.value(resolver, SitesContract.uri, "longitudeE6", "Blue Corner")) / 1E6;
        // The tolerance of 1e-5 degrees allows a difference of 10 in the stored longitudeE6.
        assertEquals(134.22, longitude, 1e-5);
    }

    @Test
    public void messagesTellWhatIsMissingAndATapWithoutASiteStoresNothing() throws Exception {
        // A site name without coordinates gives no marker and the "not set yet" message.
        DiveLocationMapFragment fragment = openLocation(addLog("placeName", "Palau", "siteName", "Blue Corner"));
        assertNull(fragment.marker);
        assertEquals(fragment.getString(R.string.msg_map_location_not_set_yet), fragment.statusView.getText().toString());

        // A log with a place but no site name gives a different message, and a tap then creates no
        // marker.
        fragment = openLocation(addLog("placeName", "Palau"));
        assertEquals(fragment.getString(R.string.msg_map_location_info_is_not_set_yet), fragment.statusView.getText().toString());
        View map = mapView(fragment);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertNull(fragment.marker);
    }
}
