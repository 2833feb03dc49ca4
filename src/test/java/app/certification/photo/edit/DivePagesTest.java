/*
 * Robolectric tests that open FenveTixActivity at a chosen dive log number and check three things:
 * the ViewPager holds one page per stored log, the action bar title and subtitle follow the page
 * being shown, and the tab picked on one page stays picked after moving to another. The openLog
 * and adapter helpers are static because EditLogTest and SignatureTest reach the form through
 * them. openLog makes AsyncTasks run inline and then drains the main looper, so by the time it
 * returns the pages and their fragments are built.
 */
package app.certification.photo.edit;

import static app.certification.photo.list.TestHosts.addLog;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.certification.photo.FenveTixFragment;

import com.zenbevo.android.apps.divelogbook.FenveTixActivity;
import com.zenbevo.android.apps.divelogbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A log opened in FenveTixActivity pages through all logs and keeps the tab. */
@RunWith(RobolectricTestRunner.class)
public class DivePagesTest {

    static FenveTixActivity openLog(int diveNo) {
        // Runs every AsyncTask on the calling thread. This has to happen before buildActivity, or
        // the activity's loads would still be queued when setup returns and the pager would be
        // empty.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The extra carries a dive number, not a page index. In the test below, number 2 lands on
        // index 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenveTixActivity.class)
                .putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", diveNo);
        FenveTixActivity activity = Robolectric.buildActivity(FenveTixActivity.class, intent).setup().get();
        // Delivers the messages the inline tasks posted, so the pager has its pages attached and
        // currentFragment is set.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static FenveTixFragment.FenveTixPagerAdapter adapter(FenveTixActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The cast assumes the pager was given this adapter class; any other adapter fails here
        // with ClassCastException.
        return (FenveTixFragment.FenveTixPagerAdapter) pager.getAdapter();
    }

    @Test
    public void swipingShowsEachLogAndKeepsTheTab() {
        // Three inserts give logs numbered 1, 2 and 3 in this order, because addLog returns each
        // new number.
        addLog("placeName", "Izu", "siteName", "Ito");
        addLog("placeName", "Okinawa", "siteName", "Kerama");
        addLog("placeName", "Palau", "siteName", "Blue Corner");

        FenveTixActivity activity = openLog(2);
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);
        FenveTixFragment.FenveTixPagerAdapter adapter = adapter(activity);
        assertEquals(3, adapter.getCount());
        // Dive numbers start at 1 and pages start at 0, so log 2 is shown at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", bar.getTitle());
        // The subtitle is the place name and site name joined by one space.
        assertEquals("Okinawa Kerama", bar.getSubtitle());

        // The tab is chosen on page 2's fragment before the swipe. After the swipe,
        // currentFragment refers to page 3, so the assertion further down checks that the new page
        // has taken over the tag.
        adapter.currentFragment.tabHost.setCurrentTabByTag("location");
        pager.setCurrentItem(2);
        // Lets the page-change callbacks run, so the action bar and currentFragment update before
        // they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("3", bar.getTitle());
        assertEquals("Palau Blue Corner", bar.getSubtitle());
        assertEquals("location", adapter.currentFragment.tabHost.getCurrentTabTag());

        // Jumps two pages back, past the neighbouring page, to show the tab also carries over to a
        // page that was not adjacent.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("1", bar.getTitle());
        assertEquals("location", adapter.currentFragment.tabHost.getCurrentTabTag());
    }
}
