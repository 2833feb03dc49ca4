/*
 * Lets the user renumber one dive log. A numeric text field is prefilled with the current number.
 * On OK the entry is validated, the content provider is checked for a log already using that
 * number, the log's diveNo is updated, and the host activity is notified. The host must implement
 * OnNumberChangedListener and also supplies the ContentResolver; both are taken in onAttach.
 * Invalid, unchanged or already-used numbers leave the data untouched.
 */
package app.fenvetix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.billing.upgrade.FenveTixContract;

public class DiveNumberDialog extends DialogFragment {

    public ContentResolver resolver;

    private static final String ARG_LOG_NO = "LOG_NO";
    /**
     * The number being edited; it also addresses the log row to update.
     */
    public int diveNo;

    public OnNumberChangedListener listener;

    public interface OnNumberChangedListener {
        void onNumberChanged(int oldNo, int newNo);
    }

    public static DiveNumberDialog newInstance(int diveNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_LOG_NO, diveNumber);
        DiveNumberDialog dialog =  new DiveNumberDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            // Throws at attach time when the activity lacks the listener, so a wrong host fails
            // before the dialog is shown.
            listener = (OnNumberChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        resolver = context.getContentResolver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments are set, as newInstance does; without them this line throws.
        diveNo = getArguments().getInt(ARG_LOG_NO);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        // The keyboard allows a sign and a decimal point, but parseInt rejects "7.5" or an empty
        // field with a NumberFormatException, which shows the error toast. "-3" parses and is then
        // rejected by the positive check below.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(String.valueOf(diveNo));

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setTitle(getString(2131755120))
                .setPositiveButton("OK", new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newNo = 0;
                        try {
                            newNo = Integer.parseInt(editText.getText().toString());
                        }
                        catch(NumberFormatException nfe)
                        {
                            Toast.makeText(
                                    getActivity(),
                                    getString(2131755071),
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }

                        // Re-entering the current number, say 12 for log 12, closes the dialog
                        // with no message and no update.
                        if (newNo == diveNo) {
                            return;
                        }

                        if (newNo <= 0) {
                            Toast.makeText(
                                    getActivity(),
                                    getString(2131755071),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Uri uri = ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, newNo);
                        // Queries the log URI for the new number; any returned row means that
                        // number is taken, and a different message is shown.
                        Cursor cursor = resolver.query(uri, new String[] { "diveNo" }, null, null,null);
                        boolean exists = 0 != cursor.getCount();
                        cursor.close();

                        if (exists) {
                            Toast.makeText(
                                    getActivity(),
                                    getString(2131755069),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            // The listener hears of the change only when the update did not throw
                            // a constraint error.
                            changeDiveNo(diveNo, newNo);

                            if (listener != null) {
                                listener.onNumberChanged(diveNo, newNo);
                            }
                        } catch (SQLiteConstraintException cex) {
                            Toast.makeText(
                                    getActivity(),
                                    getString(2131755071),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();

        // Opens the soft keyboard as soon as the dialog appears, so the number can be typed
        // straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    protected void changeDiveNo(int fromNo, int toNo) {
        ContentValues values = new ContentValues();
        // Updates the row addressed by fromNo and moves it to toNo; for 12 to 15 the URI ends in
        // /12 and diveNo becomes 15.
        values.put("diveNo", toNo);

        // update dive log
        Uri uri = ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fromNo);
        resolver.update(uri, values, null, null);
    }
}
