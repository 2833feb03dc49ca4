package app.certification.photo;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fenvetix.dialogs.DiveNumberDialog;

/**
 * Opens DiveNumberDialog for the fragment's current log number.
 */
public class ShowDialogClickListener implements View.OnClickListener {

    public final FenveTixEditFragment fragment;

    public ShowDialogClickListener(FenveTixEditFragment fenveTixEditFragment) {
        this.fragment = fenveTixEditFragment;
    }


    @Override
    public void onClick(View view) {
        // Show a dialog to edit the dive log number
        FragmentManager fm = fragment.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Remove a dialog that is already shown and add the change to the back stack
        DialogFragment prev = (DialogFragment) fm.findFragmentByTag("dialog");
        // Lookup and new dialog share the "dialog" tag, so a second tap replaces the shown dialog
        // rather than stacking another.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        }
        // Show instance as dialog
        DialogFragment newFragment = DiveNumberDialog.
                newInstance(fragment.fenveTixNumber);

        newFragment.show(ft, "dialog");
    }
}
