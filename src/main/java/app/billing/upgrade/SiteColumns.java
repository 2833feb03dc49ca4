/*
 * Maps each site column name to its value type: siteName is a String and the other four columns
 * are ints.
 */
package app.billing.upgrade;

import java.util.HashMap;

public final class SiteColumns {

    public static final HashMap<String, Class<?>> columnTypes = new HashMap<>();
    static {
        columnTypes.put("placeNo", Integer.TYPE);
        columnTypes.put("siteName", String.class);
        columnTypes.put("latitudeE6", Integer.TYPE);
        columnTypes.put("longitudeE6", Integer.TYPE);
        columnTypes.put("timeZoneOffset", Integer.TYPE);
    }
}
