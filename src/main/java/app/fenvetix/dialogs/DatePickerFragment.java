/*
 * Shows a date picker in an alert dialog and reports the chosen date as a Calendar extra when OK
 * is pressed. The picker starts from a Calendar passed in the arguments, or from the current time
 * if none is passed. onCreate fills calendar before onCreateDialog reads it, and the OK listener
 * reads the picker view built there. The result goes to the target fragment's onActivityResult or,
 * when there is no target, to the activity through a pending result; both paths send RESULT_OK
 * with the target request code.
 */
package app.fenvetix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment {

    public Calendar calendar;

    public DatePickerView datePicker;

    public DatePickerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            // A missing "initialDateTime" key yields null, which the check below replaces.
            calendar = (Calendar)args.getSerializable("initialDateTime");
        }

        if (calendar == null) {
            // Falls back to the current date and time in the default time zone.
            calendar = new GregorianCalendar();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        datePicker = new DatePickerView(getContext());
        // Calendar months are zero-based, as DatePicker expects, so the values pass through
        // unchanged; for 5 March, MONTH is 2.
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton(getString(android.R.string.ok), positiveListener)
                .setNegativeButton(getString(android.R.string.cancel), negativeListener)
                .create();
    }

    /**
     * リスナ
     */
    public final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A fresh calendar keeps the current time of day, because only year, month and day
            // come from the picker; the result's time fields reflect the moment OK was pressed,
            // not the initial value.
            Calendar calendar = new GregorianCalendar();
            calendar.set(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth());

            final Intent resultIntent = new Intent();
            resultIntent.putExtra("resultDateTime", calendar);

            final Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                // Posting delays the callback until this click handling returns, so
                // onActivityResult runs after the dismiss call below has been issued.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        targetFragment.onActivityResult(targetFragment.getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
                    }
                });
            } else {
                // With no target fragment, the result goes to the activity under request code getTargetRequestCode().
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                PendingIntent pendingIntent = getActivity().createPendingResult(getTargetRequestCode(), resultIntent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException e) {
                }
            }

            // Allows dismissing even after the host has saved its state, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }
    };
    public final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Fixed problem that can't scroll DatePicker
     */
    public static class DatePickerView extends DatePicker {

        public DatePickerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // On touch-down the picker asks its ancestors not to intercept the rest of the
            // gesture, so a scrolling parent cannot take over drags meant for the picker's
            // spinners. Returning false still lets the down event reach the children.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    return false;
            }

            return super.onInterceptTouchEvent(event);
        }
    }
}
