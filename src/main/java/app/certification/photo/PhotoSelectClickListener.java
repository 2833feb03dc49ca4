/*
 * Starts PhotoSelectionActivity when clicked. The fragment's fenveTixNumber and the start and end
 * Calendars go in as extras under "fenveTixNumber", "startTime" and "endTime".
 */
package app.certification.photo;

import android.content.Intent;
import android.view.View;

import com.zenbevo.android.apps.divelogbook.PhotoSelectionActivity;

import java.util.Calendar;

public final class PhotoSelectClickListener implements View.OnClickListener {

    public final PhotosFragment fragment;
    public final Calendar startTime;
    public final Calendar endTime;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getContext(), PhotoSelectionActivity.class);
        intent.putExtra("fenveTixNumber", fragment.fenveTixNumber);
        // Calendar implements Serializable, so both times are stored as serializable extras.
        intent.putExtra("startTime", this.startTime);
        intent.putExtra("endTime", this.endTime);
        fragment.startActivity(intent);
    }

    public PhotoSelectClickListener(PhotosFragment fragment, Calendar startTime, Calendar endTime) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
