/*
 * Tests backup export and import end to end through the Settings screen. Each test seeds logs with
 * addLog and places files in app storage or in the shared folder, then opens Export or Import from
 * its preference and presses OK. It then checks the zip's entries, the logs table or the latest
 * toast. AsyncTask work runs inline on the calling thread, but results are still posted to the
 * main looper, so every click is followed by idleMainLooper before anything is asserted. The
 * folder field is the app's folder on external storage, named by the toolbar_title string, and the
 * Backup and TSV folders sit inside it.
 */
package com.zenbevo.android.apps.divelogbook.io;

import static app.certification.photo.list.TestHosts.addLog;
import static app.certification.photo.list.TestHosts.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;

import app.billing.upgrade.FenveTixContract;

import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    private Application app;
    private ContentResolver resolver;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Export and Import read and write external storage, so both storage permissions are
        // granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tasks run at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.toolbar_title));
    }

    /** Opens the screen that the Settings preference with this key starts. */
    private <T extends android.app.Activity> T openFromSettings(int key, Class<T> type) {
        SettingsActivity.SettingsFragment settings = openSettings();
        Preference preference = settings.findPreference(app.getString(key));
        preference.performClick();
        // Takes the Intent that the preference click recorded on the application's shadow and
        // checks that it targets the requested class. It then builds that activity from the same
        // Intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** "diveNo:comment" of each log, by number. */
    private List<String> logs() {
        List<String> logs = new ArrayList<>();
        // Reads every log. String concatenation turns a null comment into the text "null", which
        // the TSV test relies on.
        try (Cursor c = resolver.query(FenveTixContract.LogsContract.uri, null, null, null, null)) {
            while (c.moveToNext()) {
                logs.add(c.getInt(c.getColumnIndexOrThrow("diveNo")) + ":"
                        + c.getString(c.getColumnIndexOrThrow("comment")));
            }
        }
        // The sort compares strings, so "10:x" would come before "2:x". The tests therefore keep
        // dive numbers to a single digit.
        logs.sort(null);
        return logs;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private File export() {
        ExportActivity export = openFromSettings(R.string.pref_key_export, ExportActivity.class);
        // The target path is read from the screen before OK is pressed, because the test still
        // needs it after the activity finishes.
        File zip = new File(((TextView) export.findViewById(R.id.export_file)).getText().toString());
        export.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(export.isFinishing());
        return zip;
    }

    /** Opens Import, checks the row showing this name and presses OK. */
    private ImportActivity importFile(String name) {
        ImportActivity activity = openFromSettings(R.string.pref_key_import, ImportActivity.class);
        ShadowLooper.idleMainLooper();
        ListView list = activity.listView;
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are Files, including the folder headers. Every row whose name matches gets
            // checked. If no row matches, whatever row the screen checked by default stays checked
            // and is the one imported.
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                list.setItemChecked(i, true);
            }
        }
        // listView and importButton are read directly as fields, which works because this test is
        // in ImportActivity's package.
        activity.importButton.performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void exportWritesZipUnderBackupFolder() throws IOException {
        addLog("diveNo", "1", "comment", "c1");
        write(new File(app.getFilesDir(), "signs/1_guide.png"), "sign");
        write(new File(app.getFilesDir(), "certifications/card.jpg"), "card");

        File zip = export();

        // The zip is written to the Backup folder inside the shared app folder, not to app-private
        // storage.
        assertEquals(new File(folder, "Backup"), zip.getParentFile());
        TreeSet<String> names = new TreeSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> names.add(e.getName()));
        }
        // The TreeSet sorts the names so the string has a fixed order. The zip is expected to hold
        // the database as databases/log.db, each picture under its own folder path, and a version
        // entry.
        assertEquals("[certifications/card.jpg, databases/log.db, signs/1_guide.png, version]",
                names.toString());
    }

    @Test
    public void restoringZipBringsBackTheLogs() throws IOException {
        addLog("diveNo", "1", "comment", "c1");
        addLog("diveNo", "2", "comment", "c2");
        File zip = export();
        // Clearing the logs and adding dive 9 gives a state that the restore has to undo. The
        // expected result has no dive 9, so restoring replaces the logs rather than merging with
        // them.
        resolver.delete(FenveTixContract.LogsContract.uri, null, null);
        addLog("diveNo", "9", "comment", "c9");
        // The TSV file adds a second folder section to the list, which checks that the backup is
        // still the default choice.
        write(new File(folder, "TSV/logs.txt"), "diveNo\n3\n");

        ImportActivity activity = openFromSettings(R.string.pref_key_import, ImportActivity.class);
        ShadowLooper.idleMainLooper();
        // Backup folder, its zip, TSV folder, its file; the newest backup is checked.
        ListView list = activity.listView;
        assertEquals(4, list.getCount());
        assertEquals(zip, list.getItemAtPosition(1));
        assertEquals("logs.txt", ((File) list.getItemAtPosition(3)).getName());
        assertEquals(1, list.getCheckedItemPosition());
        activity.importButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("1:c1", "2:c2"), logs());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tsvFileReplacesTheLogs() throws IOException {
        addLog("diveNo", "1", "comment", "c1");
        // The file opens with a line holding 1, ahead of a quoted header. The asserts expect the
        // quotes to be stripped, <br> to become a newline, and dive 8's empty comment cell to be
        // stored as null.
        write(new File(folder, "TSV/mine.txt"), "1\n\"diveNo\"\t\"comment\"\n7\tcalm<br>clear\n8\t\n");

        importFile("mine.txt");

        // Dive 1 is gone, so a TSV import replaces all logs rather than adding to them.
        assertEquals(List.of("7:calm\nclear", "8:null"), logs());
    }

    @Test
    public void tsvFileThatFailsKeepsTheLogs() throws IOException {
        addLog("diveNo", "1", "comment", "c1");
        // Row 7's time parses but row 8's does not. Dive 1 survives and dive 7 is never stored, so
        // one bad row leaves the logs exactly as they were.
        write(new File(folder, "TSV/late.txt"), "diveNo\tentryTime\n7\t2024/05/10 10:00\n8\tsoon\n");

        // The only file is checked at once, below the two folder headers.
        ImportActivity activity = openFromSettings(R.string.pref_key_import, ImportActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.listView.getCheckedItemPosition());
        activity.importButton.performClick();
        ShadowLooper.idleMainLooper();
        // The toast shows the message of the ParseException thrown for the unparseable cell.
        assertEquals("Unparseable date: \"soon\"", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1:c1"), logs());

        // An empty file has no header row at all. It is refused with the same message as a header
        // that lacks diveNo.
        write(new File(folder, "TSV/empty.txt"), "");
        importFile("empty.txt");
        assertEquals("No column diveNo", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1:c1"), logs());
    }

    @Test
    public void tsvFileWithoutDiveNoIsRefused() throws IOException {
        addLog("diveNo", "1", "comment", "c1");
        // Without a diveNo column the whole file is refused, and dive 1 stays.
        write(new File(folder, "TSV/bad.txt"), "comment\nno number\n");

        importFile("bad.txt");

        assertEquals("No column diveNo", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1:c1"), logs());
    }
}
