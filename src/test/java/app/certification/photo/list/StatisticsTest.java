/*
 * Tests the Statistics section, an expandable list built by a background load. Groups hold totals
 * and averages, and their children hold the top dives. Tapping a child opens that dive. The
 * section also has to cope with the user leaving before the load finishes, and depths follow the
 * unit setting. The group and child helpers inflate views through the adapter and read their text,
 * using the list that startStatistics stored.
 */
package app.certification.photo.list;

import static app.certification.photo.list.TestHosts.addLog;
import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.certification.photo.FenveTixListFragment;
import app.certification.photo.StatisticsFragment;

import com.google.android.material.navigation.NavigationView;

import com.zenbevo.android.apps.divelogbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Set by startStatistics, because group and child read through it.
     */
    private ExpandableListView list;

    private ExpandableListView startStatistics() throws InterruptedException {
        FragmentActivity activity = TestHosts.start(R.id.nav_statistics);
        StatisticsFragment fragment = (StatisticsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Statistics");
        list = fragment.listView;
        // The adapter appears only after the load completes, so its arrival is waited for.
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    private String group(int position) {
        // Builds the collapsed group view and reads it as "label: value".
        View view = list.getExpandableListAdapter().getGroupView(position, false, null, list);
        return ((TextView) view.findViewById(R.id.statistics_label)).getText() + ": "
                + ((TextView) view.findViewById(R.id.statistics_value)).getText();
    }

    private String child(int group, int position) {
        View view = list.getExpandableListAdapter().getChildView(group, position, false, null, list);
        return ((TextView) view.findViewById(R.id.statistics_value)).getText().toString();
    }

    @Test
    public void showsTotalsAndTopListsAndOpensATappedDive() throws Exception {
        addLog("placeName", "Palau", "diveTime", "50", "averageDepth", "12", "maxDepth", "20");
        addLog("placeName", "Palau", "diveTime", "75", "averageDepth", "8", "maxDepth", "31");
        addLog("placeName", "Cebu", "diveTime", "40", "averageDepth", "10", "maxDepth", "15");
        startStatistics();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // These assertions check seven groups in fixed positions: 0 total time, 1 average time, 2
        // longest dives, 3 average depth, 4 deepest averages, 5 deepest maxima, 6 a last list.
        assertEquals(7, adapter.getGroupCount());
        // 50 + 75 + 40 = 165 minutes, shown as hours:minutes, 2:45.
        assertEquals("Total dive time: 2:45", group(0));
        // 165 ÷ 3 = 55 minutes.
        assertEquals("Average dive time: 55 min", group(1));
        assertEquals("75 min", child(2, 0));
        // (12 + 8 + 10) ÷ 3 = 10.0 m.
        assertEquals("Average depth: 10.0 m", group(3));
        assertEquals("12.0 m", child(4, 0));
        // The deepest maximum is 31, from the second log.
        assertEquals("31.0 m", child(5, 0));
        assertEquals("2", child(6, 0));

        // Group 2 has to be expanded first so its child has a flat position to click.
        list.expandGroup(2);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(null, flat, 0);
        // The longest dive, 75 minutes, is log 2, so that is the number the opened intent carries.
        assertEquals(2, TestHosts.lastOpened((FragmentActivity) list.getContext()));
    }

    @Test
    public void leavingBeforeTheLoadEndsShowsTheNextSection() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected instead of run, so the statistics load is still pending when the
        // user leaves.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FragmentActivity activity = TestHosts.start(R.id.nav_statistics);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_log, 0);
        ShadowLooper.idleMainLooper();

        // The delayed load now finishes. Its result must not put Statistics back in place of the
        // Log section.
        held.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof FenveTixListFragment);
    }

    @Test
    public void imperialSettingShowsDepthsInFeet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "1" selects feet, as the assertions below show.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_unit_system), "1").commit();
        addLog("placeName", "Palau", "diveTime", "50", "averageDepth", "10", "maxDepth", "20");
        startStatistics();

        // 10 m ÷ 0.3048 = 32.8 ft and 20 m ÷ 0.3048 = 65.6 ft.
        assertEquals("Average depth: 32.8 ft", group(3));
        assertEquals("65.6 ft", child(5, 0));
    }
}
