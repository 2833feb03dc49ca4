package app.billing.upgrade;

import android.net.Uri;
import android.provider.BaseColumns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FenveTixContract {
    public static final class DatabaseContract {
        /**
         * SignImageCache observes this URI and its descendants. The /logs path and the other
         * sibling paths are not beneath it.
         */
        public static final Uri uri = Uri.parse("content://fenvetix.provider.example/database");
    }

    public static final class CertificationsContract {
        public static final Uri uri = Uri.parse("content://fenvetix.provider.example/certifications");
    }

    public static final class LogsContract implements BaseColumns {
        public static final Uri uri = Uri.parse("content://fenvetix.provider.example/logs");
    }

    public static final class PhotosContract {
        public static final Uri uri = Uri.parse("content://fenvetix.provider.example/photos");
    }

    public static final class SitesContract {
        public static final Uri uri = Uri.parse("content://fenvetix.provider.example/sites");
    }

    public static final class PlacesContract {
        public static final Uri uri = Uri.parse("content://fenvetix.provider.example/places");
    }

    /**
     * Twelve digits, from year to minute, with no seconds. Locale.US keeps the digits ASCII. This
     * one instance is shared, so it must not be used by two threads at once.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
}
