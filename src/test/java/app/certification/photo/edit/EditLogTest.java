/*
 * Tests the edit form inside a dive page. The form converts stored metric values into the units
 * chosen in the unit-system preference, converts typed values back before storing them, and
 * recomputes the exit time from the entry time and the duration. The form helper finds the page's
 * child fragment tagged "form", edit imitates typing followed by a loss of focus, and stored reads
 * one column straight from the content provider. Comparing those stored values with what the form
 * shows is how each test checks the round trip.
 */
package app.certification.photo.edit;

import static app.certification.photo.list.TestHosts.addLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import app.billing.upgrade.FenveTixContract;
import app.billing.upgrade.SignImageCache;
import app.fenvetix.dialogs.DiveNumberDialog;

import com.zenbevo.android.apps.divelogbook.FenveTixActivity;
import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The form shows a log in the unit setting's units and stores an edit when the field loses focus. */
@RunWith(RobolectricTestRunner.class)
public class EditLogTest {

    @Before
    public void freshSignCache() {
        // SignImageCache keeps a static instance. Clearing it before each test stops a cache built
        // by an earlier test from carrying into this one.
        SignImageCache.instance = null;
    }

    static View form(FenveTixActivity activity) {
        // Valid only once openLog has drained the looper. If the page fragment or its "form" child
        // does not exist yet, this throws a NullPointerException.
        return DivePagesTest.adapter(activity).currentFragment.getChildFragmentManager()
                .findFragmentByTag("form").getView();
    }

    /** Types text into a field and moves the focus away, as the user does. */
    static void edit(View form, int fieldId, String text) {
        FenveTixItemView field = form.findViewById(fieldId);
        // Focus goes to the field before the text changes, so the later loss of focus counts as
        // the end of an edit on that field.
        field.editText.requestFocus();
        field.editText.setText(text);
        // Moving focus to the form root is what saves the value. Without this step nothing is
        // written and stored() returns the old value.
        form.requestFocus();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a single column of the log whose number is appended to the logs URI. moveToFirst is
     * not checked, so the row must exist. The column comes back as a string whatever its stored
     * type.
     */
    static String stored(int diveNo, String column) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, diveNo),
                new String[]{column}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    static void setUnitSystem(String value) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the setting is in place before the next activity reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_unit_system), value).commit();
    }

    @Test
    public void imperialEditIsStoredInMetric() {
        addLog("placeName", "Izu", "siteName", "Ito", "maxDepth", "18.5");
        // The setting is written before openLog so that the form is built in feet from the start.
        setUnitSystem("1");
        View form = form(DivePagesTest.openLog(1));

        FenveTixItemView depth = form.findViewById(R.id.maxDepth);
        // 18.5 m ÷ 0.3048 = 60.695 ft, which shows as 60.7.
        assertEquals("60.7", depth.editText.getText().toString());
        assertEquals("ft", depth.unitView.getText().toString());

        edit(form, R.id.maxDepth, "100");
        // 100 ft × 0.3048 = 30.48 m, which is the stored metric value.
        assertEquals(30.48, Double.parseDouble(stored(1, "maxDepth")), 0.01);
        edit(form, R.id.waterTemperature, "50");
        // 50 °F becomes (50 − 32) × 5 ÷ 9 = 10 °C.
        assertEquals(10.0, Double.parseDouble(stored(1, "waterTemperature")), 0.001);
        edit(form, R.id.placeName, "Miyako");
        assertEquals("Miyako", stored(1, "placeName"));
        // The cubic feet unit keeps its superscript after an edit.
        edit(form, R.id.tankSize, "80");
        TextView unit = ((FenveTixItemView) form.findViewById(R.id.tankSize)).unitView;
        assertEquals(1, ((Spanned) unit.getText()).getSpans(0, unit.length(), SuperscriptSpan.class).length);

        // A new activity reads the same provider. The stored 30.48 m converts back to exactly
        // 100.0 ft, so the value survives the round trip.
        View reopened = form(DivePagesTest.openLog(1));
        assertEquals("100.0", ((FenveTixItemView) reopened.findViewById(R.id.maxDepth)).editText.getText().toString());
        assertEquals("Miyako", ((FenveTixItemView) reopened.findViewById(R.id.placeName)).editText.getText().toString());
    }

    @Test
    public void exitTimeFollowsEntryTimeAndDuration() {
        // entryTime uses the 12-digit year-month-day-hour-minute form seen in TestHosts. 10:30
        // plus 45 minutes gives an exit at 11:15.
        addLog("entryTime", "202403051030", "diveTime", "45");
        FenveTixActivity activity = DivePagesTest.openLog(1);
        View form = form(activity);
        FenveTixItemView exit = form.findViewById(R.id.bigFenveTixDiveTime);
        Calendar expected = new GregorianCalendar(2024, Calendar.MARCH, 5, 11, 15);
        // Formatting with the device's own time format keeps the assertion valid under both
        // 12-hour and 24-hour settings.
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
        assertEquals(timeFormat.format(expected.getTime()), exit.editText.getText().toString());

        edit(form, R.id.diveTime, "50");
        assertEquals("50", stored(1, "diveTime"));
        // A 50-minute dive moves the exit from 11:15 to 11:20.
        expected.add(Calendar.MINUTE, 5);
        assertEquals(timeFormat.format(expected.getTime()), exit.editText.getText().toString());

        // The time picker's result keeps the log's date and takes its hour and minute.
        FenveTixItemView entry = form.findViewById(R.id.entryTime);
        // The 2030 date passed here is dropped. The stored value keeps 5 March 2024 and takes only
        // 09:00, and the exit becomes 09:00 + 50 min = 09:50.
        entry.setValue(new GregorianCalendar(2030, Calendar.JANUARY, 1, 9, 0), null, true);
        assertEquals("202403050900", stored(1, "entryTime"));
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 50);
        assertEquals(timeFormat.format(expected.getTime()), exit.editText.getText().toString());

        // Tapping the dive number shows a DiveNumberDialog in the page fragment's child manager
        // under the tag "dialog".
        form.findViewById(R.id.bigFenveTixNumber).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DivePagesTest.adapter(activity).currentFragment.getChildFragmentManager()
                .findFragmentByTag("dialog") instanceof DiveNumberDialog);
    }
}
