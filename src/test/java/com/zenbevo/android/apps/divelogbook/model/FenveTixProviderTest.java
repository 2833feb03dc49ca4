/*
 * Exercises the app's content provider through the ContentResolver at the contract's URIs. Logs,
 * photos and certifications are inserted, queried, updated and deleted, and a version-1 database
 * file is planted to check the upgrade. log() builds a minimal log row, and query() asks for
 * chosen columns with no selection or sort. Each test starts in a fresh Robolectric application,
 * which is why the first log inserted in a test comes back with id 1.
 */
package com.zenbevo.android.apps.divelogbook.model;

import static app.certification.photo.list.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import androidx.preference.PreferenceManager;

import com.zenbevo.android.apps.divelogbook.R;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.billing.upgrade.FenveTixColumns;
import app.billing.upgrade.FenveTixContract.DatabaseContract;

import app.billing.upgrade.FenveTixContract.CertificationsContract;
import app.billing.upgrade.FenveTixContract.LogsContract;
import app.billing.upgrade.FenveTixContract.PhotosContract;
import app.billing.upgrade.FenveTixContract.SitesContract;

/** The provider answers at the contract's addresses, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class FenveTixProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private ContentValues log(String place, String site) {
        ContentValues values = new ContentValues();
        values.put("entryTime", "202401021030");
        values.put("placeName", place);
        values.put("siteName", site);
        return values;
    }

    private Cursor query(Uri uri, String... projection) {
        return resolver.query(uri, projection, null, null, null);
    }

    @Test
    public void logsAreNumberedListedNewestFirstUpdatedAndDeleted() {
        // The returned URIs end in 1 and then 2, so logs are numbered from 1 in insert order.
        assertEquals(ContentUris.withAppendedId(LogsContract.uri, 1), resolver.insert(LogsContract.uri, log("Okinawa", "Blue Cave")));
        assertEquals(ContentUris.withAppendedId(LogsContract.uri, 2), resolver.insert(LogsContract.uri, log("Okinawa", "Manza")));

        Cursor cursor = query(LogsContract.uri, "diveNo", "placeName", "siteName");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The first row is dive 2, the later insert, so the list comes back newest first.
        assertEquals(2, cursor.getInt(0));
        assertEquals("Okinawa", cursor.getString(1));
        assertEquals("Manza", cursor.getString(2));
        cursor.close();

        ContentValues change = new ContentValues();
        change.put("buddyName", "Ken");
        change.put("siteName", "Cape Maeda");
        // An update by id changes only the columns it is given, so placeName keeps Okinawa, as the
        // query below checks.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(LogsContract.uri, 1), change, null, null));
        cursor = query(ContentUris.withAppendedId(LogsContract.uri, 1), "buddyName", "placeName", "siteName");
        assertTrue(cursor.moveToFirst());
        assertEquals("Ken", cursor.getString(0));
        assertEquals("Okinawa", cursor.getString(1));
        assertEquals("Cape Maeda", cursor.getString(2));
        cursor.close();

        // Deleting a log drops the sites no log uses any more.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(LogsContract.uri, 2), null, null));
        // Blue Cave is no longer used after the update, and Manza is no longer used once its log
        // is deleted. That leaves one site, Cape Maeda.
        cursor = query(SitesContract.uri, "siteName");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Cape Maeda", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void photosAreLinkedToADiveAndUnlinked() {
        resolver.insert(LogsContract.uri, log("Palau", "Blue Corner"));
        ContentValues photo = new ContentValues();
        photo.put("photoId", "p1");
        photo.put("photoService", 0);
        // The log id goes in the URI rather than in the values, which is what links the photo to
        // dive 1.
        resolver.insert(ContentUris.withAppendedId(PhotosContract.uri, 1), photo);

        // With COUNT(*) as the projection, the query returns one row whose first column is the
        // number of matching photos.
        Cursor cursor = resolver.query(PhotosContract.uri, new String[] {"COUNT(*)"}, "photoService = ?", new String[] {"0"}, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();

        // A single photo is addressed by log id, then service, then photo id, giving the path
        // 1/0/p1 under the photos URI.
        Uri photoUri = PhotosContract.uri.buildUpon().appendPath("1").appendPath("0").appendPath("p1").build();
        assertEquals(1, resolver.delete(photoUri, null, null));
        cursor = query(ContentUris.withAppendedId(PhotosContract.uri, 1), "photoId");
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void aVersion1DatabaseIsUpgradedWhenItComesBack() throws InterruptedException {
        // The start's own photo check is done with the database before it is replaced.
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains(app.getString(R.string.has_photos)));
        File path = app.getDatabasePath("fenveTixBook.db");
        // deleteDatabase also removes the journal and its other side files, so the new file starts
        // empty.
        SQLiteDatabase.deleteDatabase(path);
        // The version-1 layout built here lacks buddySign and guideSign and has an extra
        // waterCondition column. The upgrade has to turn this layout into the current one.
        Set<String> columns = new TreeSet<>(FenveTixColumns.columnTypes.keySet());
        columns.removeAll(List.of("buddySign", "guideSign"));
        columns.add("waterCondition");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The columns are declared without types, which SQLite accepts.
        db.execSQL("CREATE TABLE fenveTix (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(",", columns) + ")");
        db.execSQL("CREATE TABLE Place (placeNo INTEGER PRIMARY KEY AUTOINCREMENT, placeName TEXT)");
        db.execSQL("CREATE TABLE Site (siteNo INTEGER PRIMARY KEY AUTOINCREMENT, placeNo INTEGER, siteName TEXT)");
        // Dive 3 has waterCondition "calm" and condition "clear". The upgrade is expected to merge
        // them into "calm,clear" in condition.
        db.execSQL("INSERT INTO fenveTix (diveNo, waterCondition, condition) VALUES (3, 'calm', 'clear')");
        // setVersion writes SQLite's user_version, which an open helper compares with its own
        // version to decide whether to upgrade.
        db.setVersion(1);
        db.close();
        // The test relies on a change notified at DatabaseContract.uri making the provider reopen
        // the file. Idling the main looper delivers that notification.
        resolver.notifyChange(DatabaseContract.uri, null);
        ShadowLooper.idleMainLooper();

        // Including guideSign checks that the upgrade added the column, because a query naming a
        // missing column fails.
        Cursor cursor = query(LogsContract.uri, "diveNo", "condition", "guideSign");
        assertTrue(cursor.moveToFirst());
        assertEquals(3, cursor.getInt(0));
        assertEquals("calm,clear", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void certificationsAreAddedChangedAndDeleted() {
        ContentValues card = new ContentValues();
        card.put("frontFileName", "front.jpg");
        resolver.insert(CertificationsContract.uri, card);
        Cursor cursor = query(CertificationsContract.uri, "_id", "frontFileName", "lastModifyDate");
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(0);
        assertEquals("front.jpg", cursor.getString(1));
        // The insert gave only frontFileName, so lastModifyDate must have been filled in by the
        // provider.
        assertFalse(cursor.isNull(2));
        cursor.close();

        Uri cardUri = ContentUris.withAppendedId(CertificationsContract.uri, id);
        // card still holds frontFileName, so this update sends both file names.
        card.put("rearFileName", "rear.jpg");
        assertEquals(1, resolver.update(cardUri, card, null, null));
        cursor = query(cardUri, "rearFileName");
        cursor.moveToFirst();
        assertEquals("rear.jpg", cursor.getString(0));
        cursor.close();

        assertEquals(1, resolver.delete(cardUri, null, null));
        cursor = query(CertificationsContract.uri, "_id");
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
