/*
 * Maps each photo column name to its value type; photoService is the int column that HasPhotosTask
 * filters on.
 */
package app.billing.upgrade;

import android.provider.BaseColumns;

import java.util.HashMap;

public final class PhotoColumns implements BaseColumns {
    public static final HashMap<String, Class<?>> columnTypes;

    static {
        columnTypes = new HashMap<>();
        columnTypes.put("diveId", Integer.TYPE);
        columnTypes.put("photoId", String.class);
        columnTypes.put("photoService", Integer.TYPE);
        columnTypes.put("account", String.class);
        columnTypes.put("thumbUri", String.class);
        columnTypes.put("fullUri", String.class);
        columnTypes.put("shootingDate", Integer.TYPE);
        columnTypes.put("title", String.class);
        columnTypes.put("description", String.class);
    }
}
