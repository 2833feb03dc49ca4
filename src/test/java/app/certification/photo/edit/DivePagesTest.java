package app.certification.photo.edit;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.billing.upgrade.FenveTixContract;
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

/** J3: a log opened in FenveTixActivity pages through all logs and keeps the tab. */
@RunWith(RobolectricTestRunner.class)
public class DivePagesTest {

    static void insertLog(int diveNo, String place, String site) {
        ContentValues values = new ContentValues();
        values.put("diveNo", diveNo);
        values.put("placeName", place);
        values.put("siteName", site);
        values.put("entryTime", 202403051030L);
        values.put("diveTime", 45);
        values.put("maxDepth", 18.5);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(FenveTixContract.LogsContract.uri, values);
    }

    static FenveTixActivity openLog(int diveNo) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenveTixActivity.class)
                .putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", diveNo);
        FenveTixActivity activity = Robolectric.buildActivity(FenveTixActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static FenveTixFragment.FenveTixPagerAdapter adapter(FenveTixActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return (FenveTixFragment.FenveTixPagerAdapter) pager.getAdapter();
    }

    @Test
    public void swipingShowsEachLogAndKeepsTheTab() {
        insertLog(1, "Izu", "Ito");
        insertLog(2, "Okinawa", "Kerama");
        insertLog(3, "Palau", "Blue Corner");

        FenveTixActivity activity = openLog(2);
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);
        FenveTixFragment.FenveTixPagerAdapter adapter = adapter(activity);
        assertEquals(3, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", bar.getTitle());
        assertEquals("Okinawa Kerama", bar.getSubtitle());

        adapter.currentFragment.tabHost.setCurrentTabByTag("location");
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("3", bar.getTitle());
        assertEquals("Palau Blue Corner", bar.getSubtitle());
        assertEquals("location", adapter.currentFragment.tabHost.getCurrentTabTag());

        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("1", bar.getTitle());
        assertEquals("location", adapter.currentFragment.tabHost.getCurrentTabTag());
    }
}
