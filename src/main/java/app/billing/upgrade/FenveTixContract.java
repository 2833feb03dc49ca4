/*
 * Holds one content URI per data set, all under the same provider authority, plus a date format
 * shared by callers.
 */
package app.billing.upgrade;

import android.net.Uri;
import android.provider.BaseColumns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FenveTixContract {
    public static final class DatabaseContract {
        public static final Uri uri = Uri.parse("content://com.zenbevo.android.provider.FenveTix/database");
    }

    public static final class CertificationsContract {
        public static final Uri uri = Uri.parse("content://com.zenbevo.android.provider.FenveTix/certifications");
    }

    /**
     * Only LogsContract implements BaseColumns, so it carries _ID; SignImageCache appends a row id
     * to this URI with ContentUris to address one log.
     */
    public static final class LogsContract implements BaseColumns {
        public static final Uri uri = Uri.parse("content://com.zenbevo.android.provider.FenveTix/logs");
    }

    public static final class PhotosContract {
        public static final Uri uri = Uri.parse("content://com.zenbevo.android.provider.FenveTix/photos");
    }

    public static final class SitesContract {
        public static final Uri uri = Uri.parse("content://com.zenbevo.android.provider.FenveTix/sites");
    }

    public static final class PlacesContract {
        public static final Uri uri = Uri.parse("content://com.zenbevo.android.provider.FenveTix/places");
    }

    /**
     * Produces twelve digits: year, month, day, 24-hour hour and minute, with no seconds.
     * Locale.US keeps the digits ASCII whatever the device locale is. SimpleDateFormat keeps
     * internal state, so concurrent threads must not use this shared instance without
     * synchronization.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
}
