/*
 * Hosts a dialog that another object builds: the owning fragment or activity implements
 * DialogProvider and returns a Dialog for a request code and an argument bundle. newInstance
 * stores both values in the fragment arguments so they survive recreation. onAttach picks the
 * provider, onCreate restores the values, and onCreateDialog hands them to the provider, relying
 * on that lifecycle order.
 */
package app.fenvetix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class DialogHostFragment extends DialogFragment {

    public interface DialogProvider {
        Dialog createDialog(int requestCode, Bundle args);
    }

    public DialogProvider dialogProvider;

    public int requestCode;

    public Bundle args;

    public DialogHostFragment() {

    }

    public static DialogHostFragment newInstance(Fragment fragment, int requestCode, Bundle args) {
        DialogHostFragment dialogHostFragment = new DialogHostFragment();
        if(fragment != null) {
            // Without a fragment no target is set, so onAttach will require the activity to be the
            // provider.
            dialogHostFragment.setTargetFragment(fragment, requestCode);
        }

        Bundle b = new Bundle();
        b.putInt("requestCode", requestCode);
        b.putBundle("args", args);
        dialogHostFragment.setArguments(b);

        return dialogHostFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference avoids holding on to the detached host; it is set again on the
        // next attach.
        dialogProvider = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if(b != null) {
            requestCode = b.getInt("requestCode");
            args = b.getBundle("args");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Receives the stored bundle, which is null if newInstance was given null args.
        Dialog dialog = dialogProvider.createDialog(this.requestCode, this.args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment fragment = getTargetFragment();
        if(fragment != null) {
            try {
                dialogProvider = (DialogProvider) fragment;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(fragment + " must implement IDialogProvider");
            }
        }
        else {
            try {
                dialogProvider = (DialogProvider) activity;
            }
            catch (ClassCastException e) {
                throw new ClassCastException("target fragment must be set or " + activity + " must implement IDialogProvider");
            }
        }
    }
}
