package app.certification.photo;

import android.content.ContentResolver;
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
        if (fragment.startTimeView == null || fragment.endTimeView == null) {
            return;
        }
        final Calendar startTime = (Calendar) fragment.startTimeView.getValue();
        final Calendar endTime = (Calendar) fragment.endTimeView.getValue();
        if (startTime == null || endTime == null) {
            return;
        }

        // Keep the date of startTime and take hour and minute from endTime,
        // because the database stores both as a single timestamp
        startTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
        // Seconds and smaller fields keep startTime's values. Example: startTime on day D at 09:00
        // with endTime showing 14:30 stores entryTime as day D, 14:30.
        startTime.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));

        // Write the updated entry time to the database and refresh the diveTime view
        ContentValues endTimeColumn = new ContentValues();
        endTimeColumn.put("entryTime",
                FenveTixContract.dateFormat.format(startTime.getTime()));

        ContentResolver resolver = fragment.resolver;
        resolver.update(
                ContentUris.withAppendedId(FenveTixContract.LogsContract.uri,
                        fragment.fenveTixNumber),
                endTimeColumn, null, null
        );

        // refreshDiveTime reads entryTime back from the provider, so it must follow the update.
        fragment.refreshDiveTime();
    }
}
