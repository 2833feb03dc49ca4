/*
 * Stores dive logs, dive sites, places, photos and certifications in one SQLite database and
 * serves them through content URIs. The static uriMatcher maps each URI to a code, and query,
 * insert, update and delete switch on that code and hand the work to helper methods. Log rows
 * point to a Site row through siteNo, and a Site row points to a Place row through placeNo. On
 * insert and update, incoming values are split into log, site and place columns; the place is
 * found or inserted first, then the site, and the log row is written last with the resulting
 * siteNo. Deleting logs also prunes sites and places that nothing references any more. Photos are
 * tied to a log's _id through diveId. All methods share dbHelper, which the observer replaces when
 * the database URI changes, and each write notifies the affected collection URI.
 */
package com.zenbevo.android.apps.divelogbook.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.billing.upgrade.FieldTypeMap;
import app.billing.upgrade.FenveTixColumns;
import app.billing.upgrade.FenveTixContract;
import app.billing.upgrade.FenveTixContract.CertificationsContract;
import app.billing.upgrade.FenveTixContract.DatabaseContract;
import app.billing.upgrade.FenveTixContract.LogsContract;
import app.billing.upgrade.FenveTixContract.PhotosContract;
import app.billing.upgrade.FenveTixContract.PlacesContract;
import app.billing.upgrade.FenveTixContract.SitesContract;
import app.billing.upgrade.PhotoColumns;
import app.billing.upgrade.PlaceColumns;
import app.billing.upgrade.SiteColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * FenveTixBook ContentProvider.
 */
public class FenveTixProvider extends ContentProvider {
    /**
     * Filled in the static block at the end of the class; every entry point switches on the code
     * it returns, and unknown URIs get NO_MATCH and fall through to the default branch.
     */
    public static final UriMatcher uriMatcher;
    private static final int MATCH_LOGS = 1;
    private static final int MATCH_LOG = 2;
    private static final int MATCH_SITES = 3;
    private static final int MATCH_SITE = 4;
    private static final int MATCH_PLACES = 5;
    private static final int MATCH_PHOTOS = 6;
    private static final int MATCH_PHOTO = 7;
    private static final int MATCH_PHOTOINDEX = 8;
    private static final int MATCH_CERTIFICATIONS = 9;
    private static final int MATCH_CERTIFICATION = 10;
    /**
     * Matched only by openFile; the table operations have no case for it, so they reject this URI
     * with IllegalArgumentException.
     */
    private static final int MATCH_DATABASE = 1000;
    /**
     * Created in onCreate and replaced by the observer. Every method asks it for a database on
     * each call and keeps no connection between calls, so a replacement takes effect on the next
     * call.
     */
    public DatabaseHelper dbHelper;
    /**
     * Registered in onCreate for DatabaseContract.uri and its descendants, and run on the main
     * looper. Closing and recreating the helper makes the next call open the database file again
     * instead of reusing the old connection.
     */
    public final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // reopen the database and tell the log observers about it
            dbHelper.close();
            dbHelper = new DatabaseHelper(getContext());
            if (!selfChange) {
                // Log observers are only told when the change did not come from this observer
                // itself.
                getContext().getContentResolver().notifyChange(LogsContract.uri, this);
            }
            super.onChange(selfChange);
        }
    };

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri notificationUri = null;
        switch (uriMatcher.match(uri)) {
        case MATCH_LOGS:
            // DELETE FROM FenveTix WHERE selection;
            count = deleteDiveLogs(db, selection, selectionArgs);
            notificationUri = LogsContract.uri;
            break;

        case MATCH_LOG:
            // DELETE FROM FenveTix WHERE diveNo = uri AND selection;
            String selId = "diveNo = " + Integer.valueOf(uri.getPathSegments().get(1));
            if (selection != null) {
                selId += " AND (" + selection + ")";
            }
            count = deleteDiveLogs(db, selId, selectionArgs);
            notificationUri = LogsContract.uri;
            break;

        case MATCH_PHOTOINDEX:
            // DELETE FROM Photo WHERE diveId = id of uri[1] AND photoService = uri[2] AND photoId = uri[3] AND selection;
            String diveNoString = uri.getPathSegments().get(1);
            String photoService = uri.getPathSegments().get(2);
            String photoId = uri.getPathSegments().get(3);
            // Photos hold the log's _id, not its diveNo, so the number is translated first. If no
            // log has that diveNo, the null result cannot be unboxed into diveId and a
            // NullPointerException is thrown.
            long diveId = findFenveTixId(db, Long.valueOf(diveNoString));
            selId = "diveId = " + diveId + " AND photoService = " + photoService + " AND photoId = ?";
            if (selection != null) {
                selId += " AND (" + selection + ")";
            }
            count = deletePhotos(db, selId, prependSelectionArg(photoId, selectionArgs));
            notificationUri = PhotosContract.uri;
            break;
        case MATCH_CERTIFICATIONS:
            count = deleteCertifications(db, selection, selectionArgs);
            notificationUri = CertificationsContract.uri;
            break;

        case MATCH_CERTIFICATION:
            selId = "_id = " + uri.getPathSegments().get(1);
            if (selection != null) {
                selId += " AND (" + selection + ")";
            }
            count = deleteCertifications(db, selId, selectionArgs);
            notificationUri = CertificationsContract.uri;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies with no observer to skip, so every registered observer of the table's URI is
        // told, including cursors returned by query.
        getContext().getContentResolver().notifyChange(notificationUri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        Uri newUri;
        Date date;
        switch (uriMatcher.match(uri)) {
        case MATCH_LOGS:
            // INSERT INTO FenveTix VALUES (values);
            newUri = insertFenveTix(value);
            break;

        case MATCH_LOG:
            // INSERT INTO FenveTix VALUES (uri, values);
            value.put("diveNo", Long.valueOf(uri.getPathSegments().get(1)));
            newUri = insertFenveTix(value);
            break;

        case MATCH_PHOTOS:
            // INSERT INTO Photo VALUES (values);
            newUri = insertPhoto(value);
            break;

        case MATCH_PHOTO:
            // INSERT INTO Photo VALUES (uri, values);
            Long diveNo = Long.valueOf(uri.getPathSegments().get(1));
            value.put("diveNo", diveNo);
            newUri = insertPhoto(value);
            break;
        case MATCH_CERTIFICATIONS:
            // Certification rows are stamped with the current time in FenveTixContract.dateFormat,
            // which queryCertifications sorts on by default.
            date = new Date();
            value.put("lastModifyDate", FenveTixContract.dateFormat.format(date));
            // The row id that insert returns is dropped; the caller gets the collection URI, not a
            // URI for the new row.
            dbHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_CERTIFICATIONS, null, value);
            newUri = CertificationsContract.uri;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // Helper construction only records the settings; the database file is opened or created on
        // the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        // Passing true also delivers changes to URIs below DatabaseContract.uri.
        getContext().getContentResolver().registerContentObserver(DatabaseContract.uri, true, observer);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        /*
         * Choose the file mode according to the mode that was requested. The
         * valid modes are "r", "w", "wt", "wa", "rw", and "rwt".
         */
        switch (uriMatcher.match(uri)) {
        case MATCH_DATABASE:
            // Gives direct access to the SQLite file itself, not to a table, resolved through the
            // context's database directory.
            File databasefile = getContext().getDatabasePath(DatabaseHelper.DATABASE_NAME);
            int imode = 0;
            // Turns the request string into ParcelFileDescriptor flags; for example "wt" becomes
            // write-only, create and truncate, while "wa" keeps existing content and appends.
            if ("r".equals(mode)) {
                imode = ParcelFileDescriptor.MODE_READ_ONLY;

            } else if ("w".equals(mode) || "wt".equals(mode)) {
                imode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE;

            } else if ("wa".equals(mode)) {
                imode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_APPEND
                        | ParcelFileDescriptor.MODE_CREATE;

            } else if ("rw".equals(mode)) {
                imode =
                        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_WRITE_ONLY
                                | ParcelFileDescriptor.MODE_CREATE;

            } else if ("rwt".equals(mode)) {
                imode =
                        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE
                                | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE;

            } else {
                // Any mode string outside the listed ones is refused before a file is opened.
                throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
            }
            return ParcelFileDescriptor.open(databasefile, imode);

        default:
            // Any other URI goes to the ContentProvider default, which throws
            // FileNotFoundException.
            return super.openFile(uri, mode);
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
        case MATCH_LOGS:
            // SELECT projection FROM FenveTix WHERE selection ORDER BY sortOrder;
            cursor = queryDiveLogs(projection, selection, selectionArgs, sortOrder);
            break;

        case MATCH_LOG:
            // SELECT projection FROM FenveTix WHERE diveNo = uri AND selection;
            String selId = "diveNo=" + uri.getPathSegments().get(1);
            if (selection != null) {
                selId += " AND (" + selection + ")";
            }
            cursor = queryDiveLogs(projection, selId, selectionArgs, sortOrder);
            break;

        case MATCH_SITES:
            // Grouping by siteNo turns each joined log row into one row per site. The default
            // order COUNT(siteNo) DESC lists the most-dived sites first. Because the join starts
            // from the log table, a site with no logs does not appear at all.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = "COUNT(siteNo) DESC";
            }
            cursor =
                    dbHelper
                            .getReadableDatabase()
                            .query(
                                    DatabaseHelper.TABLE_FENVETIX + " LEFT OUTER JOIN " + DatabaseHelper.TABLE_SITE
                                            + " USING (siteNo)"
                                            + " LEFT OUTER JOIN " + DatabaseHelper.TABLE_PLACE + " USING ("
                                            + "placeNo)", projection, selection, selectionArgs,
                                    "siteNo", null, sortOrder);
            break;

        case MATCH_PLACES:
            // Same as the sites case but grouped by placeNo, so places are ranked by the number of
            // logs made at them.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = "COUNT(placeNo) DESC";
            }
            cursor =
                    dbHelper
                            .getReadableDatabase()
                            .query(
                                    DatabaseHelper.TABLE_FENVETIX + " LEFT OUTER JOIN " + DatabaseHelper.TABLE_SITE
                                            + " USING (siteNo)" + " LEFT OUTER JOIN "
                                            + DatabaseHelper.TABLE_PLACE + " USING (placeNo)",
                                    projection, selection, selectionArgs, "placeNo", null, sortOrder);
            break;

        case MATCH_PHOTOS:
            cursor = queryPhotos(projection, selection, selectionArgs, sortOrder);
            break;

        case MATCH_PHOTO:
            String diveNoString = uri.getPathSegments().get(1);
            // diveNo lives on the log table; queryPhotos joins logs to photos, so this filter
            // picks the photos of one dive.
            String newSelection = "diveNo=" + diveNoString;
            if (selection != null) {
                newSelection += " AND (" + selection + ")";
            }
            cursor = queryPhotos(projection, newSelection, selectionArgs, sortOrder);
            break;

        case MATCH_CERTIFICATIONS:
            cursor = queryCertifications(projection, selection, selectionArgs, sortOrder);
            break;
        case MATCH_CERTIFICATION:
            selId = "_id=" + uri.getPathSegments().get(1);
            if (selection != null) {
                selId += " AND (" + selection + ")";
            }
            cursor = queryCertifications(projection, selId, selectionArgs, sortOrder);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Ties the cursor to the URI it was asked for, so the notifyChange calls made after writes
        // can refresh it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues value, String selection, String[] selectionArgs) {
        // Each branch returns its own count. Only the site branch notifies here; the helper
        // methods notify for the other branches.
        int match = uriMatcher.match(uri);
        switch (match) {
        case MATCH_LOGS:
            // UPDATE FenveTix SET value WHERE diveNo = value.diveNo AND selection;
            return updateFenveTix(value.getAsInteger("diveNo"), value, selection, selectionArgs);

        case MATCH_LOG:
            // UPDATE FenveTix SET value WHERE diveNo = uri AND selection;
            String diveNoString = uri.getPathSegments().get(1);
            String newSelection = "diveNo = " + diveNoString;
            if (selection != null) {
                newSelection += " AND (" + selection + ")";
            }
            // The diveNo is passed both as a number for the site lookup and inside newSelection,
            // which limits the update to that dive.
            return updateFenveTix(Integer.valueOf(diveNoString), value, newSelection, selectionArgs);

        case MATCH_SITE:
            // UPDATE Site SET value WHERE siteNo = uri AND selection;
            String selSite = "siteNo = " + uri.getPathSegments().get(1);
            if (selection != null) {
                selSite += " AND (" + selection + ")";
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Two filtered copies keep only the keys known to the place and site column maps; a
            // key can stay in both copies.
            ContentValues siteValues = new ContentValues(value);
            ContentValues placeValues = new ContentValues(value);
            for (Map.Entry<String, Object> entry : value.valueSet()) {
                String key = entry.getKey();
                if (!PlaceColumns.columnTypes.containsKey(key)) {
                    placeValues.remove(key);
                }
                if (!SiteColumns.columnTypes.containsKey(key)) {
                    siteValues.remove(key);
                }
            }
            if (placeValues.size() != 0) {
                // Any place column in the values means findOrInsertPlace runs, and it throws
                // unless placeName is among them. The site is then moved to the found or new
                // place.
                Long placeNo = findOrInsertPlace(db, placeValues);
                siteValues.put("placeNo", placeNo);
            }
            int count = db.update(DatabaseHelper.TABLE_SITE, siteValues, selSite, selectionArgs);
            ContentResolver resolver = getContext().getContentResolver();
            // Site and place data appear in the place, site and joined log queries, so all three
            // URIs are refreshed.
            resolver.notifyChange(PlacesContract.uri, null);
            resolver.notifyChange(SitesContract.uri, null);
            resolver.notifyChange(LogsContract.uri, null);
            return count;

        case MATCH_PHOTOS:
            return updatePhotos(value, selection, selectionArgs);

        case MATCH_PHOTOINDEX:
            // UPDATE Photo SET value WHERE diveId = id of uri[1] AND photoService = uri[2] AND photoId = uri[3] AND selection;
            diveNoString = uri.getPathSegments().get(1);
            String photoService = uri.getPathSegments().get(2);
            String photoId = uri.getPathSegments().get(3);
            String sel = "diveNo = " + diveNoString;
            Cursor cursor = queryPhotos(new String[] { "diveId" }, sel, null, null);
            // A dive without photos has no row, and its id 0 matches no photo.
            long diveId = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            cursor.close();
            newSelection =
                    "diveId = " + diveId + " AND photoService = " + photoService + " AND photoId = ?";
            if (selection != null) {
                newSelection += " AND (" + selection + ")";
            }
            // photoId is bound through the first placeholder, and the caller's arguments follow
            // for their own selection.
            return updatePhotos(value, newSelection, prependSelectionArg(photoId, selectionArgs));

        case MATCH_CERTIFICATIONS:
            return updateCertifications(value, selection, selectionArgs);
        case MATCH_CERTIFICATION:
            String selId = "_id = " + uri.getPathSegments().get(1);
            if (selection != null) {
                selId += " AND (" + selection + ")";
            }
            return updateCertifications(value, selId, selectionArgs);

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    public final Uri insertFenveTix(ContentValues value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Without a diveNo the next number is MAX(diveNo)+1; for an empty table MAX is NULL,
        // getInt reads it as 0, and the first dive gets 1. With 41 as the highest number the new
        // dive gets 42.
        Long diveNo = value.getAsLong("diveNo");
        if (diveNo == null) {
            String[] columns = {
                    "MAX(diveNo)"
            };
            Cursor cursor = db.query(DatabaseHelper.TABLE_FENVETIX, columns, null, null, null, null, null);
            cursor.moveToFirst();
            diveNo = cursor.getInt(0) + 1L;
            value.put("diveNo", diveNo);
            cursor.close();
        }
        // Three copies of the input, each trimmed below to the keys that its table's column map
        // knows, so one call can fill the log, site and place tables.
        ContentValues logValues = new ContentValues(value);
        ContentValues placeValues = new ContentValues(value);
        ContentValues siteValues = new ContentValues(value);

        for (Map.Entry<String, Object> entry : value.valueSet()) {
            String key = entry.getKey();
            if (!FenveTixColumns.columnTypes.containsKey(key)) {
                logValues.remove(key);
            }
            if (!PlaceColumns.columnTypes.containsKey(key)) {
                placeValues.remove(key);
            }
            if (!SiteColumns.columnTypes.containsKey(key)) {
                siteValues.remove(key);
            }
        }
        Long placeNo;
        Long siteNo;
        // A place is only resolved when some place column was supplied, and then placeName must be
        // among them.
        if (placeValues.size() != 0) {
            placeNo = findOrInsertPlace(db, placeValues);
        } else {
            placeNo = null;
        }
        if (placeNo != null) {
            siteValues.put("placeNo", placeNo);
            String siteName = siteValues.getAsString("siteName");
            // A log with a place but no site name still gets a site row, named "", so that it can
            // reach its place through siteNo.
            if (siteName == null) {
                siteName = "";
                siteValues.put("siteName", siteName);
            }
            siteNo = findOrInsertSite(db, siteValues);
        } else {
            siteNo = null;
        }
        if (siteNo != null) {
            logValues.put("siteNo", siteNo);
        }
        // The log row is only inserted when some log column is present, yet a URI is returned
        // either way.
        if (logValues.size() != 0) {
            db.insert(DatabaseHelper.TABLE_FENVETIX, null, logValues);
        }

        // The URI carries the dive number, which is what logs/# matches on, not the row's _id.
        return ContentUris.withAppendedId(LogsContract.uri, diveNo);
    }

    /**
     * Returns the placeNo of the place with this name, inserting the given values as a new place
     * if none exists.
     */
    public final long findOrInsertPlace(SQLiteDatabase db, ContentValues value) {
        String placeName = value.getAsString("placeName");
        if (placeName == null) {
            throw new IllegalArgumentException("placeName must not be null");
        }
        String[] columns = {
                "placeNo"
        };
        // Places are matched by name alone, and an existing place is returned unchanged, so other
        // place columns in value are ignored for it.
        String selection = "placeName = ?";
        Cursor cursor =
                db.query(DatabaseHelper.TABLE_PLACE, columns, selection, new String[] { placeName }, null, null, null);
        Long placeNo;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            placeNo = cursor.getLong(0);
        } else {
            placeNo = null;
        }
        cursor.close();

        if (placeNo == null) {
            // insert returns the new row id, or -1 if the row could not be inserted.
            placeNo = db.insert(DatabaseHelper.TABLE_PLACE, null, value);
        }
        return placeNo;
    }

    public final Uri insertPhoto(ContentValues value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // getAsLong returns a Long that is unboxed here, so values without diveNo throw
        // NullPointerException.
        long diveNo = value.getAsLong("diveNo");
        Long diveId = findFenveTixId(db, diveNo);
        if (diveId == null) {
            throw new IllegalArgumentException("valid diveNo must be contained");
        }
        // The photo table stores the log's _id as diveId instead of the dive number; queryPhotos
        // joins on that link.
        value.remove("diveNo");
        value.put("diveId", diveId);
        db.insert(DatabaseHelper.TABLE_PHOTO, null, value);
        return PhotosContract.uri;
    }

    /**
     * Returns the siteNo of the site with this name at this place, inserting it when missing and
     * overwriting it with value when found.
     */
    public final Long findOrInsertSite(SQLiteDatabase db, ContentValues value) {

        String siteName = value.getAsString("siteName");
        // placeNo must be present, since the Long is unboxed; callers always put it in first.
        long placeNo = value.getAsLong("placeNo");
        if (siteName == null) {
            throw new IllegalArgumentException("siteName must not be null");
        }
        String[] columns = {
                "siteNo"
        };
        // The same site name at two places gives two separate sites.
        String selection = "siteName = ? AND placeNo = ?";
        Cursor cursor =
                db
                        .query(DatabaseHelper.TABLE_SITE, columns, selection, new String[] { siteName,
                                String.valueOf(placeNo) }, null, null, null);
        Long siteNo;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            siteNo = cursor.getLong(0);
        } else {
            siteNo = null;
        }
        cursor.close();

        if (siteNo == null) {
            // set timezone of default site
            if (!value.containsKey("timeZoneOffset")) {
                // getRawOffset gives the default zone's standard offset from UTC in milliseconds,
                // without daylight saving; it is only filled in for new sites.
                value.put("timeZoneOffset", TimeZone.getDefault().getRawOffset());
            }

            siteNo = db.insert(DatabaseHelper.TABLE_SITE, null, value);
        } else {
            // An existing site is overwritten with every site column supplied, so editing the site
            // fields of one log changes them for all logs at that site.
            db.update(DatabaseHelper.TABLE_SITE, value, "siteNo = ?",
                    new String[] { String.valueOf(siteNo) });
        }
        return siteNo;
    }

    /**
     * Returns the log's _id, the first column, or null when no log has that number.
     */
    public final Long findFenveTixId(SQLiteDatabase db, long diveNo) {
        String[] columns = {
                "_id", "diveNo"
        };
        String selection = "diveNo = ?";
        Cursor cursor =
                db.query(DatabaseHelper.TABLE_FENVETIX, columns, selection,
                        new String[] { String.valueOf(diveNo) }, null, null, null);
        Long id;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        } else {
            id = null;
        }
        cursor.close();
        return id;
    }

    /**
     * diveNo drives only the site and place resolution; which log rows get updated is decided by
     * selection and selectionArgs.
     */
    public final int updateFenveTix(Integer diveNo, ContentValues value, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Long siteNo;
        Long placeNo;
        ContentValues logValues = new ContentValues(value);
        ContentValues placeValues = new ContentValues(value);
        ContentValues siteValues = new ContentValues(value);
        for (Map.Entry<String, Object> entry : value.valueSet()) {
            String key = entry.getKey();
            if (!FenveTixColumns.columnTypes.containsKey(key)) {
                logValues.remove(key);
            }
            if (!PlaceColumns.columnTypes.containsKey(key)) {
                placeValues.remove(key);
            }
            if (!SiteColumns.columnTypes.containsKey(key)) {
                siteValues.remove(key);
            }
        }
        if (diveNo != null) {
            String siteName;
            // siteName ends up null when the key is absent, meaning the current name is kept later
            // on, the given name when one is given, and "" when the key is given as null.
            if (!siteValues.containsKey("siteName")
                    || (siteValues.getAsString("siteName") != null)) {
                siteName = siteValues.getAsString("siteName");
            } else {
                siteName = "";
            }
            if (placeValues.size() != 0) {
                // if new placeName is null, sets siteNo also null, because place and site are not detached.
                if (placeValues.getAsString("placeName") != null) {
                    placeNo = findOrInsertPlace(db, placeValues);
                    // A new place with no site name yet gets the empty-named site, as in
                    // insertFenveTix.
                    if (siteName == null) {
                        siteName = "";
                    }
                } else {
                    logValues.putNull("siteNo");
                    siteValues.clear();
                    placeNo = siteNo = null;
                }
            } else {
                placeNo = null;
            }
            // The dive's current place and site name fill in whatever the caller left out. For
            // example, if only siteName "Reef" is sent, placeNo comes from the dive's current row,
            // and the site ("Reef", that placeNo) is found or inserted.
            if (placeNo != null || siteValues.size() != 0) {
                // A parenthesised subquery is passed as the table name, so the query reads from
                // one joined row for this dive.
                String query =
                        "(SELECT placeNo,siteName FROM "
                                + DatabaseHelper.TABLE_FENVETIX + " LEFT OUTER JOIN " + DatabaseHelper.TABLE_SITE
                                + " USING (siteNo)" + " LEFT OUTER JOIN "
                                + DatabaseHelper.TABLE_PLACE + " USING (placeNo)" + " WHERE "
                                + "diveNo = " + diveNo + ")";
                Cursor cursor =
                        db.query(query, new String[] { "placeNo", "siteName" }, null, null,
                                null, null, null);
                try {
                    if (cursor.getCount() == 0) {
                        // Throwing from inside try still closes the cursor through finally.
                        throw new IllegalArgumentException("dive number " + diveNo + " does not exist");
                    }
                    cursor.moveToFirst();
                    if (placeNo == null) {
                        placeNo = Long.valueOf(cursor.getLong(0));
                    }
                    if (siteName == null) {
                        siteName = cursor.getString(1);
                    }
                    siteValues.put("placeNo", placeNo);
                    siteValues.put("siteName", siteName);
                    siteNo = findOrInsertSite(db, siteValues);
                } finally {
                    cursor.close();
                }
            } else {
                siteNo = null;
            }
        } else {
            siteNo = null;
        }
        if (siteNo != null) {
            logValues.put("siteNo", siteNo);
        }
        // The row is updated with the resolved siteNo; when site handling was skipped, the log
        // columns are written as they came.
        int count = db.update(DatabaseHelper.TABLE_FENVETIX, logValues, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(LogsContract.uri, null);
        return count;
    }

    public final int updatePhotos(ContentValues value, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update(DatabaseHelper.TABLE_PHOTO, value, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(PhotosContract.uri, null);
        return updateCount;
    }

    public final int updateCertifications(ContentValues value, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update(DatabaseHelper.TABLE_CERTIFICATIONS, value, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CertificationsContract.uri, null);
        return updateCount;
    }

    /**
     * Deletes the matching logs, then clears out sites and places that no longer have anything
     * pointing to them; returns only the count of deleted logs.
     */
    public static int deleteDiveLogs(SQLiteDatabase db, String selection, String[] selectionArgs) {
        int count;
        count = db.delete(DatabaseHelper.TABLE_FENVETIX, selection, selectionArgs);
        // Removes every site that no log row references, found by the outer join leaving diveNo
        // NULL.
        db
                .delete(
                        DatabaseHelper.TABLE_SITE,
                        "siteNo IN ("
                                + "SELECT siteNo FROM ("
                                + "SELECT siteNo,diveNo FROM Site LEFT OUTER JOIN FenveTix USING (siteNo)"
                                + ") WHERE diveNo IS NULL)", null);
        // Runs after the site cleanup so that places left empty by it go too; for example,
        // deleting the only log at the only site of a place removes the log, the site and the
        // place.
        db.delete(
                DatabaseHelper.TABLE_PLACE,
                "placeNo IN (SELECT placeNo FROM (SELECT placeNo,siteNo FROM Place LEFT OUTER JOIN Site USING (placeNo)) WHERE siteNo IS NULL)",
                null);
        return count;
    }

    private static int deletePhotos(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(DatabaseHelper.TABLE_PHOTO, selection, selectionArgs);
    }

    private static int deleteCertifications(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(DatabaseHelper.TABLE_CERTIFICATIONS, selection, selectionArgs);
    }

    // puts arg in front of the caller's selection arguments
    private static String[] prependSelectionArg(String arg, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[] { arg };
        }
        // For example, "p1" in front of {"x", "y"} gives {"p1", "x", "y"}.
        String[] args = new String[selectionArgs.length + 1];
        args[0] = arg;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    public final Cursor queryDiveLogs(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Newest dives, by number, come first unless the caller sets an order.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "diveNo DESC";
        }
        return dbHelper.getReadableDatabase().query(
                DatabaseHelper.TABLE_FENVETIX + " LEFT OUTER JOIN " + DatabaseHelper.TABLE_SITE + " USING ("
                        + "siteNo)" + " LEFT OUTER JOIN " + DatabaseHelper.TABLE_PLACE + " USING ("
                        + "placeNo)", projection, selection, selectionArgs, null, null, sortOrder);
    }

    public final Cursor queryPhotos(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "shootingDate ASC";
        }
        // An inner join, so photos whose diveId matches no log row are not returned, and log
        // columns such as diveNo can be used in selection.
        return dbHelper.getReadableDatabase().query(
                DatabaseHelper.TABLE_FENVETIX + " INNER JOIN " + DatabaseHelper.TABLE_PHOTO + " ON "
                        + DatabaseHelper.TABLE_FENVETIX + "._id = " + DatabaseHelper.TABLE_PHOTO + "."
                        + "diveId", projection, selection, selectionArgs, null, null, sortOrder);
    }

    public final Cursor queryCertifications(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "lastModifyDate DESC";
        }
        // With no sort order given, the most recently changed certifications come first.
        return dbHelper.getReadableDatabase().query(DatabaseHelper.TABLE_CERTIFICATIONS, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * Creates the tables from the column-type maps on first use and moves older files forward step
     * by step in onUpgrade.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "fenveTixBook.db";
        /**
         * Moving this number up makes SQLiteOpenHelper call onUpgrade with the old and new
         * versions the next time the database is opened.
         */
        private static final int DATABASE_VERSION = 5;
        static final String TABLE_FENVETIX = "FenveTix";
        static final String TABLE_PLACE = "Place";
        static final String TABLE_SITE = "Site";
        static final String TABLE_PHOTO = "Photo";
        static final String TABLE_CERTIFICATIONS = "Certification";
        /**
         * Maps Java field types to SQLite column types; appendColumns falls back to BLOB for any
         * type missing from this map.
         */
        public static final HashMap<Class<?>, String> columnTypes;
        static {
            columnTypes = new HashMap<Class<?>, String>();
            columnTypes.put(int.class, "INTEGER");
            columnTypes.put(double.class, "REAL");
            columnTypes.put(boolean.class, "INTEGER");
            columnTypes.put(String.class, "TEXT");
        }

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table gets its key column followed by the columns of its map. With IF NOT
            // EXISTS, running this against tables that are already there does nothing.
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(TABLE_FENVETIX);
            builder.append(" (");
            builder.append("_id");
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            appendColumns(builder, FenveTixColumns.columnTypes);
            db.execSQL(builder.append(")").toString());

            builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(TABLE_PLACE);
            builder.append(" (");
            builder.append("placeNo");
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            appendColumns(builder, PlaceColumns.columnTypes);
            db.execSQL(builder.append(")").toString());

            builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(TABLE_SITE);
            builder.append(" (");
            builder.append("siteNo");
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            appendColumns(builder, SiteColumns.columnTypes);
            db.execSQL(builder.append(")").toString());

            createPhotoTable(db);
            createCertificationTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 files are rebuilt: a backup table gets every current column, the listed
            // columns are copied over, and the waterCondition and condition values are merged into
            // condition. A dive with "calm" and "good" gets "calm,good", and one with neither gets
            // "". The old table is then dropped and the backup renamed.
            if (oldVersion == 1) {
                StringBuilder builder = new StringBuilder("CREATE TABLE backup");
                builder.append(" (");
                builder.append("_id");
                builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                appendColumns(builder, FenveTixColumns.columnTypes);
                db.execSQL(builder.append(")").toString());

                db
                        .execSQL("INSERT INTO backup (diveNo,Ascent,altitudeRank,averageDepth,buddyName,comment,diveTime,endCalcData,endOxygenLimitIndicator,entryTime,freshWater,guideName,inertGasLevel,initCalcData,initOxygenLimitIndicator,maxDepth,mix,weight,model,oxygenLimitIndicator,profiles,recycle,sampling,sf,suit,surfaceTime,tankEndPressure,tankOp,weather,tankSize,tankStartPressure,tankType,visibility,waterTemperature,warningDeco,warningDecoStop,warningOLI,warningOver,warningPO2,warningAscent,tankOxygenRatio,mode,airTemperature,siteNo) SELECT diveNo,Ascent,altitudeRank,averageDepth,buddyName,comment,diveTime,endCalcData,endOxygenLimitIndicator,entryTime,freshWater,guideName,inertGasLevel,initCalcData,initOxygenLimitIndicator,maxDepth,mix,weight,model,oxygenLimitIndicator,profiles,recycle,sampling,sf,suit,surfaceTime,tankEndPressure,tankOp,weather,tankSize,tankStartPressure,tankType,visibility,waterTemperature,warningDeco,warningDecoStop,warningOLI,warningOver,warningPO2,warningAscent,tankOxygenRatio,mode,airTemperature,siteNo FROM fenveTix");

                Cursor cursor =
                        db.query("fenveTix", new String[] { "diveNo", "waterCondition", "condition" }, null, null,
                                null, null, null);
                while (cursor.moveToNext()) {
                    List<String> cond = new ArrayList<String>();
                    if (cursor.getString(1) != null) {
                        cond.add(cursor.getString(1));
                    }
                    if (cursor.getString(2) != null) {
                        cond.add(cursor.getString(2));
                    }
                    db.execSQL("UPDATE backup SET condition = ? WHERE diveNo = ?",
                            new Object[] { TextUtils.join(",", cond), cursor.getInt(0) });
                }
                cursor.close();
                db.execSQL("DROP TABLE fenveTix");
                db.execSQL("ALTER TABLE backup RENAME TO fenveTix");
                // The rebuilt table has every current column, the version 3 signs included.
                oldVersion = 3;
            }
            // Each step raises oldVersion and stops once newVersion is reached, so a file moves up
            // one version at a time, for example from 2 through 3 and 4 to 5.
            if (newVersion == 2) {
                return;
            }
            if (oldVersion == 2) {
                // SQLite accepts columns added without a declared type.
                db.execSQL("ALTER TABLE FenveTix ADD COLUMN buddySign");
                db.execSQL("ALTER TABLE FenveTix ADD COLUMN guideSign");
                oldVersion = 3;
            }
            if (newVersion == 3) {
                return;
            }
            if (oldVersion == 3) {
                createPhotoTable(db);
                oldVersion = 4;
            }
            if (newVersion == 4) {
                return;
            }
            // Last step; after it the file matches version 5.
            if (oldVersion == 4) {
                createCertificationTable(db);
            }
        }

        /**
         * Public and static so that onCreate and the version 3 upgrade step build the same photo
         * table.
         */
        public static void createPhotoTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(TABLE_PHOTO);
            builder.append(" (");
            builder.append("_id");
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            appendColumns(builder, PhotoColumns.columnTypes);
            db.execSQL(builder.append(")").toString());
        }

        public static void createCertificationTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(TABLE_CERTIFICATIONS);
            builder.append(" (");
            builder.append("_id");
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            appendColumns(builder, FieldTypeMap.FIELD_TYPES);
            db.execSQL(builder.append(")").toString());
        }

        /**
         * Appends "name TYPE," for each column and removes the final comma. The column order
         * follows HashMap iteration, so it is not fixed.
         */
        public static void appendColumns(StringBuilder builder, HashMap<String, Class<?>> columns) {
            for (Map.Entry<String, Class<?>> entry : columns.entrySet()) {
                builder.append(entry.getKey());
                builder.append(" ");
                String type = columnTypes.get(entry.getValue());
                if (type == null) {
                    type = "BLOB";
                }
                builder.append(type);
                builder.append(",");
            }
            // Removes the trailing comma. With an empty map it would remove the comma after the
            // key column, still leaving valid SQL.
            builder.deleteCharAt(builder.length() - 1);
        }
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "logs", MATCH_LOGS);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "logs/#", MATCH_LOG);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "sites", MATCH_SITES);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "sites/#", MATCH_SITE);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "places", MATCH_PLACES);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "photos", MATCH_PHOTOS);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "photos/#", MATCH_PHOTO);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "photos/#/#/*", MATCH_PHOTOINDEX);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "certifications", MATCH_CERTIFICATIONS);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "certifications/#", MATCH_CERTIFICATION);
        uriMatcher.addURI("com.zenbevo.android.provider.FenveTix", "database", MATCH_DATABASE);
    }
}
