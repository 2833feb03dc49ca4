/*
 * Shared helpers for the Robolectric tests. They insert logs through the app's provider, poll the
 * main looper until background work reports back, start MainActivity on a drawer section or start
 * the settings screen, read the dive number from the last intent the app started, and find the
 * toolbar's SearchView. waitFor is the only way these tests wait for loads running on other
 * threads.
 */
package app.certification.photo.list;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.billing.upgrade.FenveTixContract;

import com.google.android.material.navigation.NavigationView;
import com.zenbevo.android.apps.divelogbook.MainActivity;
import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's main screen on the Log section, or on a drawer item, or its settings, and adds
 * logs, for the tests.
 */
public class TestHosts {

    /**
     * Inserts a log through the app's provider, entered on 2 January 2024 at 10:30 unless the pairs
     * say otherwise, with each column and value pair whose value is not null; returns its number.
     */
    public static int addLog(String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // The default goes in first so that an entryTime pair given by the caller overwrites it.
        values.put("entryTime", "202401021030");
        // Pairs are read two at a time. An odd count makes the last key read past the end of the
        // array and throw.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // A null value skips its pair, which leaves the default entry time in place or leaves
            // the column unset.
            if (columnsAndValues[i + 1] != null) values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(FenveTixContract.LogsContract.uri, values);
        // The provider returns the new row's URI, and its last segment is the dive number.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    /** Runs the main looper until the condition holds (background loads and tasks report back). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 2000 times, 10 ms apart, about 20 seconds in all. The sleep lets other
        // threads run, and idling delivers the results they posted.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never became true within the limit.
        assertTrue(condition.getAsBoolean());
    }

    public static SettingsActivity.SettingsFragment openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment is the one held in the window's content container.
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    public static FragmentActivity start(int drawerItem) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Log section is shown by default, so it needs no drawer action.
        if (drawerItem != R.id.nav_log) {
            NavigationView navigationView = activity.findViewById(R.id.nav_view);
            navigationView.getMenu().performIdentifierAction(drawerItem, 0);
        }
        // Runs the fragment transactions the start or the drawer pick queued.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The dive number of the dive page the app opened last. */
    public static int lastOpened(FragmentActivity activity) {
        // Takes the intent off Robolectric's queue, so a second call sees the next one. If nothing
        // was started the intent is null and the next line throws. If the extra is missing the
        // result is -1.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getIntExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", -1);
    }

    public static SearchView searchView(FragmentActivity activity, int itemId) {
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        return (SearchView) toolbar.getMenu().findItem(itemId).getActionView();
    }

    /**
     * Searches depth-first and returns the first Toolbar it finds, or null when there is none.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
