/*
 * Maps the single place column, placeName, to String.
 */
package app.billing.upgrade;

import java.util.HashMap;

public final class PlaceColumns {
    public static final HashMap<String, Class<?>> columnTypes = new HashMap<>();
    static {
        columnTypes.put("placeName", String.class);
    }
}
