/*
 * Shows a progress dialog that cannot be cancelled, with a title taken from the arguments set by
 * newInstance.
 */
package app.fenvetix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "TITLE";

    public ProgressDialog progressDialog;
    public String title;

    public ProgressDialogFragment() {

    }

    public static ProgressDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        ProgressDialogFragment dialog =  new ProgressDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present, as newInstance sets them.
        title = getArguments().getString(ARG_TITLE);
        // Back presses and outside touches cannot close it; the owner must dismiss it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of ProgressDialog
        progressDialog = new ProgressDialog(getActivity());
        // The final settings leave a determinate horizontal bar, since the later
        // setIndeterminate(false) overrides the earlier true.
        progressDialog.setTitle(title);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);

        return progressDialog;
    }
}
