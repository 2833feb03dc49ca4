package app.certification.photo;

import android.content.ContentUris;
import android.content.ContentValues;

import app.billing.upgrade.FenveTixContract;

import com.zenbevo.android.apps.divelogbook.view.FenveTixItemView;

import java.util.Calendar;

// Stores the entry time when the date or the time field changes
public class DiveTimeChangeListener implements FenveTixItemView.ValueUpdatedListener {

    public final FenveTixEditFragment fragment;
    public DiveTimeChangeListener(FenveTixEditFragment fenveTixEditFragment) {
        this.fragment = fenveTixEditFragment;
    }

    @Override
    public void onValueUpdated(Object value) {
        // Both views exist only after their rows are inflated; until then changes are ignored.
        if (fragment.startTimeView == null || fragment.entryTimeView == null) {
            return;
        }
        final Calendar startTime = (Calendar) fragment.startTimeView.getValue();
        final Calendar entryTime = (Calendar) fragment.entryTimeView.getValue();
        if (startTime == null || entryTime == null) {
            return;
        }

        // Keep the date of startTime and take hour and minute from entryTime,
        // because the database stores both as a single timestamp
        startTime.set(Calendar.HOUR_OF_DAY, entryTime.get(Calendar.HOUR_OF_DAY));
        // Seconds and smaller fields keep startTime's values. Example: startTime on day D at 09:00
        // with entryTime showing 14:30 stores entryTime as day D, 14:30.
        startTime.set(Calendar.MINUTE, entryTime.get(Calendar.MINUTE));

        // Write the updated entry time to the database and refresh the diveTime view
        ContentValues values = new ContentValues();
        values.put("entryTime",
                FenveTixContract.dateFormat.format(startTime.getTime()));

        fragment.resolver.update(
                ContentUris.withAppendedId(FenveTixContract.LogsContract.uri,
                        fragment.fenveTixNumber),
                values, null, null
        );

        // refreshDiveTime reads entryTime back from the provider, so it must follow the update.
        fragment.refreshDiveTime();
    }
}
