/*
 * Tests the Log section's list of dives. It shows logs with the highest number first, opens a
 * tapped log, creates a log from the empty view, deletes the checked rows only after confirmation,
 * renumbers a log only to a free non-empty number, and filters on text in any column. startList
 * waits until the list's adapter count equals the provider's row count, so each test starts from a
 * finished load. checkRow reads the list's action mode, which the delete and renumber menu items
 * are invoked on.
 */
package app.certification.photo.list;

import static app.certification.photo.list.TestHosts.addLog;
import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import app.billing.upgrade.FenveTixContract;
import app.certification.photo.FenveTixListFragment;
import app.fenvetix.dialogs.DialogHostFragment;
import app.fenvetix.dialogs.DiveNumberDialog;

import com.zenbevo.android.apps.divelogbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DiveListTest {

    /**
     * Counts every log through the provider. This is the reference value the list is compared
     * against.
     */
    static int logCount() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FenveTixContract.LogsContract.uri, new String[]{"diveNo"}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Set by startList and used later by lastOpened and the fragment-level assertions.
     */
    private FragmentActivity activity;
    private FenveTixListFragment fragment;

    private ListView startList() throws InterruptedException {
        activity = TestHosts.start(R.id.nav_log);
        fragment = (FenveTixListFragment) activity.getSupportFragmentManager().findFragmentByTag("Log");
        ListView list = fragment.diveListView;
        // The adapter is attached after a background load, so null and a stale count are both
        // waited out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == logCount());
        return list;
    }

    private static String row(ListView list, int position) {
        // Inflates a fresh row with no recycled view and reads it as "number place site".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.diveNo)).getText() + " "
                + ((TextView) row.findViewById(R.id.placeName)).getText() + " "
                + ((TextView) row.findViewById(R.id.siteName)).getText();
    }

    @Test
    public void listShowsLogsNewestFirstAndOpensATappedLog() throws Exception {
        addLog("placeName", "Okinawa", "siteName", "Blue Cave");
        addLog("placeName", "Palau", "siteName", "Blue Corner");
        ListView list = startList();

        // Log 2 is at the top because higher numbers come first.
        assertEquals("2 Palau Blue Corner", row(list, 0));
        assertEquals("1 Okinawa Blue Cave", row(list, 1));

        // Position 1 holds log 1, so that is the number the started intent carries.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(1, TestHosts.lastOpened(activity));
    }

    @Test
    public void emptyViewAddsALogAndOpensIt() throws Exception {
        startList();
        // With no logs present the empty view is shown. Tapping it inserts a log, which becomes
        // number 1, and opens that log.
        fragment.emptyView.performClick();
        assertEquals(1, logCount());
        assertEquals(1, TestHosts.lastOpened(activity));
    }

    private ActionMode checkRow(ListView list, int position) {
        list.setItemChecked(position, true);
        // Reads ListView's private field through reflection. The first checked item starts the
        // action mode, and a second check returns the same mode.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertNotNull(mode);
        return mode;
    }

    @Test
    public void deleteAsksFirstThenDeletesTheCheckedLogs() throws Exception {
        addLog("placeName", "Okinawa", "siteName", "Blue Cave");
        addLog("placeName", "Palau", "siteName", "Blue Corner");
        addLog("placeName", "Palau", "siteName", "German Channel");
        ListView list = startList();
        // Positions 0 and 2 are logs 3 and 1, so only log 2 is left after the delete.
        checkRow(list, 0);
        ActionMode mode = checkRow(list, 2);

        mode.getMenu().performIdentifierAction(R.id.delete_log, 0);
        ShadowLooper.idleMainLooper();
        DialogHostFragment host = (DialogHostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("deleteDialog");
        AlertDialog dialog = (AlertDialog) host.getDialog();
        // Nothing is removed until the confirm button is pressed.
        assertEquals(3, logCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, logCount());
        // The provider changes at once, but the list reloads in the background, so its count is
        // waited for.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2 Palau Blue Corner", row(list, 0));
    }

    private void renumber(ListView list, int position, String text) {
        ActionMode mode = checkRow(list, position);
        mode.getMenu().performIdentifierAction(R.id.modify_log, 0);
        ShadowLooper.idleMainLooper();
        DiveNumberDialog dialogFragment = (DiveNumberDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("changeLogDialog");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        ((TextView) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renumberRefusesAUsedOrEmptyNumberAndTakesAFreeOne() throws Exception {
        addLog("placeName", "Okinawa", "siteName", "Blue Cave");
        addLog("placeName", "Palau", "siteName", "Blue Corner");
        ListView list = startList();
        Application app = RuntimeEnvironment.getApplication();

        // Position 1 is log 1, and number 2 already belongs to the other log, so the dialog
        // refuses it.
        renumber(list, 1, "2");
        assertEquals(app.getString(R.string.msg_dive_number_used), ShadowToast.getTextOfLatestToast());
        renumber(list, 1, "");
        assertEquals(app.getString(R.string.msg_dive_number_invalid), ShadowToast.getTextOfLatestToast());
        // After both refusals log 1 keeps its number and its position.
        assertEquals("1 Okinawa Blue Cave", row(list, 1));

        renumber(list, 1, "7");
        // Number 7 is free. Once renumbered, the log is the highest and moves to the top.
        waitFor(() -> "7 Okinawa Blue Cave".equals(row(list, 0)));
    }

    @Test
    public void searchFiltersOnAnyTextColumnAndSaysWhenNothingMatches() throws Exception {
        addLog("placeName", "Okinawa", "siteName", "Blue Cave");
        addLog("placeName", "Palau", "siteName", "Blue Corner");
        addLog("placeName", "Cebu", "siteName", "Pescador", "comment", "50% visibility, blue water");
        ListView list = startList();

        SearchView search = TestHosts.searchView(activity, R.id.action_search);
        // The match ignores case: "corner" finds "Blue Corner".
        search.setQuery("corner", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2 Palau Blue Corner", row(list, 0));

        search.setQuery("blue", false);
        // "blue" matches both sites and the Cebu comment, so all three logs are shown.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Only the Cebu comment contains "0%", so exactly that log remains.
        search.setQuery("0%", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("3 Cebu Pescador", row(list, 0));

        search.setQuery("100%", false);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The empty message includes the query that found nothing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_search_result_is_empty, "100%"),
                fragment.emptyMessage.getText().toString());
    }
}
