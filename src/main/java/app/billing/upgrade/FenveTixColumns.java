/*
 * Maps each log column name to the Java type its value has, and fills the map once in a static
 * block when the class is first loaded. Number and flag columns are entered as primitive types
 * through the wrapper TYPE constants, so int, double and boolean columns can be told apart from
 * String columns. A few columns map to List. Implementing BaseColumns also brings in the _ID and
 * _COUNT name constants.
 */
package app.billing.upgrade;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;

public final class FenveTixColumns implements BaseColumns {
    /**
     * Lookups must match keys exactly, case included: "Ascent" is stored with a capital letter, so
     * get("ascent") returns null.
     */
    public static final HashMap<String, Class<?>> columnTypes = new HashMap<>();
    static {
        columnTypes.put("diveNo", Integer.TYPE);
        columnTypes.put("Ascent", Integer.TYPE);
        columnTypes.put("altitudeRank", Integer.TYPE);
        columnTypes.put("averageDepth", Double.TYPE);
        columnTypes.put("buddyName", String.class);
        columnTypes.put("buddySign", String.class);
        columnTypes.put("comment", String.class);
        columnTypes.put("condition", String.class);
        columnTypes.put("diveTime", Integer.TYPE);
        // The List entries (endCalcData, initCalcData, profiles) use the raw List class, so this
        // map tells a reader nothing about their element type.
        columnTypes.put("endCalcData", List.class);
        columnTypes.put("endOxygenLimitIndicator", Double.TYPE);
        columnTypes.put("entryTime", Integer.TYPE);
        columnTypes.put("freshWater", Integer.TYPE);
        columnTypes.put("guideName", String.class);
        columnTypes.put("guideSign", String.class);
        columnTypes.put("inertGasLevel", Integer.TYPE);
        columnTypes.put("initCalcData", List.class);
        columnTypes.put("initOxygenLimitIndicator", Double.TYPE);
        columnTypes.put("maxDepth", Double.TYPE);
        columnTypes.put("mix", Integer.TYPE);
        columnTypes.put("weight", Double.TYPE);
        columnTypes.put("model", String.class);
        columnTypes.put("oxygenLimitIndicator", Double.TYPE);
        columnTypes.put("profiles", List.class);
        columnTypes.put("recycle", Integer.TYPE);
        columnTypes.put("sampling", Integer.TYPE);
        columnTypes.put("sf", Integer.TYPE);
        columnTypes.put("suit", String.class);
        columnTypes.put("surfaceTime", Integer.TYPE);
        columnTypes.put("tankEndPressure", Integer.TYPE);
        columnTypes.put("tankOp", Integer.TYPE);
        columnTypes.put("weather", String.class);
        columnTypes.put("tankSize", Integer.TYPE);
        columnTypes.put("tankStartPressure", Integer.TYPE);
        columnTypes.put("tankType", String.class);
        columnTypes.put("visibility", Double.TYPE);
        columnTypes.put("waterTemperature", Double.TYPE);
        // The six warning columns are the only boolean entries.
        columnTypes.put("warningDeco", Boolean.TYPE);
        columnTypes.put("warningDecoStop", Boolean.TYPE);
        columnTypes.put("warningOLI", Boolean.TYPE);
        columnTypes.put("warningOver", Boolean.TYPE);
        columnTypes.put("warningPO2", Boolean.TYPE);
        columnTypes.put("warningAscent", Boolean.TYPE);
        columnTypes.put("tankOxygenRatio", Integer.TYPE);
        columnTypes.put("mode", Integer.TYPE);
        columnTypes.put("siteNo", Integer.TYPE);
        columnTypes.put("airTemperature", Double.TYPE);
    }
}
