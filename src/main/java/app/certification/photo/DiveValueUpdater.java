/*
 * Saves one edited field of a dive log through the owning edit fragment's content resolver. When
 * the unit preference holds the imperial setting, numeric pressure, length, mass, temperature and
 * volume values are converted to metric before being written as text. A null value clears the
 * column. After the write, it refreshes the dive time when the edited item is the dive time view,
 * and it rebinds the item's history field.
 */
package app.certification.photo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import app.billing.upgrade.FenveTixContract;

import com.zenbevo.android.apps.divelogbook.R;
import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

public class DiveValueUpdater implements FenveTixItemView.ValueUpdatedListener {

    public final FenveTixEditFragment fragment;
    public final String columnName;
    public final FenveTixItemView itemView;

    public DiveValueUpdater(FenveTixEditFragment fragment, String columnName, FenveTixItemView itemView) {
        this.fragment = fragment;
        this.columnName = columnName;
        this.itemView = itemView;
    }

    @Override
    public void onValueUpdated(Object value) {

        // Returns before the fragment's resources or preferences are touched.
        if (!fragment.isAdded() || fragment.isDetached()) {
            // the fragment is no longer active
            return;
        }

        ContentValues values = new ContentValues();
        if (value == null) {
            values.putNull(columnName);

        } else {
            String key = fragment.getResources().getString(R.string.key_pref_unit_system);

            String saveValueString;
            // The preference defaults to "0", so an unset value leaves the input unchanged; only
            // "1" triggers conversion.
            if (fragment.prefs.getString(key,"0").equals("1")) { // imperial system
                FenveTixItemView.ValueType valueType = itemView.getValueType();
                if (valueType != null) {
                    // values are converted to metric units before being stored
                    switch (valueType) {
                        case PRESSURE:
                            // For these types the value must be a Double, or the cast throws. Each
                            // divisor is applied and 0.0005 is added before the text is stored: an
                            // input of 3000 gives 3000 / 14.5038 + 0.0005, about 206.8428.
                            saveValueString = String.valueOf((Double) value / 14.5038F + 0.0005F);
                            break;
                        case LENGTH:
                            saveValueString = String.valueOf((Double) value / 3.2808F + 0.0005F);
                            break;
                        case MASS:
                            saveValueString = String.valueOf((Double) value / 2.2046F + 0.0005F);
                            break;
                        case TEMPERATURE:
                            // Temperature has no added term: 50 gives 5 × (50 − 32) / 9 = 10.0.
                            saveValueString = String.valueOf((5.0 * ((Double) value - 32.0)) / 9.0);
                            break;
                        case VOLUME:
                            saveValueString = String.valueOf((Double) value / 7.1095F + 0.0005F);
                            break;
                        default:
                            saveValueString = value.toString();
                            break;
                    }
                } else {
                    saveValueString = value.toString();
                }
            } else {
                saveValueString = value.toString();
            }

            values.put(columnName, saveValueString);
        }

        // The row is addressed by the fragment's dive log number appended to the logs URI.
        Uri updateLoc = ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fragment.fenveTixNumber);
        fragment.resolver.update(updateLoc, values, null, null);

        // Only the dive time item triggers an exit time refresh.
        if (itemView.getId() == R.id.diveTime) {

            fragment.refreshDiveTime();
        }

        fragment.bindHistoryField(itemView, columnName, null);
    }

}
