/*
 * Maps field names to the Java type their values hold, either String or primitive int. The map is
 * filled once when the class loads and is then read by key.
 */
package app.billing.upgrade;

import android.provider.BaseColumns;

import java.util.HashMap;

public final class FieldTypeMap implements BaseColumns {
	public static final HashMap<String, Class<?>> FIELD_TYPES = new HashMap<>();

	static {
		FIELD_TYPES.put("frontFileName", String.class);
		FIELD_TYPES.put("rearFileName", String.class);
		FIELD_TYPES.put("lastModifyDate", Integer.TYPE);
		FIELD_TYPES.put("issueDate", Integer.TYPE);
		FIELD_TYPES.put("expirationDate", Integer.TYPE);
		FIELD_TYPES.put("note", String.class);
	}

}
