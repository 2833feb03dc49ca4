package app.certification.photo;

import android.view.View;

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
        d.k.a.k fm = fragment.z;
        d.k.a.p ft = new d.k.a.a(fm);

        // Remove a dialog that is already shown and add the change to the back stack
        d.k.a.b_2 prev = (d.k.a.b_2) fm.a("dialog");
        // Lookup and new dialog share the "dialog" tag, so a second tap replaces the shown dialog
        // rather than stacking another.
        if (prev != null) {
            ft.b((prev));
            if (!ft.i) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            ft.h = true;
            ft.j = null;
        }
        // Show instance as dialog
        d.k.a.b_2 newFragment = DiveNumberDialog.
                newInstance(fragment.fenveTixNumber);

        newFragment.o0 = false;
        newFragment.p0 = true;
        ft.a(0, newFragment, "dialog", 1);
        newFragment.n0 = false;
        newFragment.l0 = ft.a();
    }
}
