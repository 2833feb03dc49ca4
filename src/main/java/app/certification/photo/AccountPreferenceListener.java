/*
 * Handles a click on a preference that keeps an account name under its own key in shared
 * preferences. When no name is stored, it starts an activity for a result with the settings
 * fragment's account request code, so the result comes back to that fragment. Otherwise it shows a
 * hosted dialog that receives the stored name and has the settings fragment as its target. The
 * click is reported as handled in every case.
 */
package app.certification.photo;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import app.fenvetix.dialogs.DialogHostFragment;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;
import com.zenbevo.android.apps.divelogbook.model.GoogleAccountManageActivity;

/**
 * Listener for the Google account preference.
 * Opens the account manager when no account is set, otherwise shows the account dialog.
 */
public final class AccountPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;
    public AccountPreferenceListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        // A null default sends a missing key down the account-manager path below.
        String accountName = preference.getSharedPreferences().getString(preference.getKey(), null);

        if (accountName == null) {
            Intent intent = new Intent(preference.getContext(), GoogleAccountManageActivity.class);
            fragment.startActivityForResult(intent, SettingsActivity.SettingsFragment.REQUEST_ACCOUNT);

        } else {
            // If the fragment has no manager, for example while it is detached, no dialog is
            // shown, but the click still counts as handled.
            FragmentManager manager = fragment.getFragmentManager();
            if (manager != null) {
                Bundle arguments = new Bundle();
                arguments.putString("accountName", accountName);
                DialogHostFragment hostFragment = DialogHostFragment.newInstance(
                        null,
                        SettingsActivity.SettingsFragment.DIALOG_ACCOUNT,
                        arguments);

                // Setting the settings fragment as target lets the hosted dialog reach it.
                hostFragment.setTargetFragment(fragment, 0);
                hostFragment.show(manager, "accountDialog");

                return true;
            }
        }

        return true;
    }
}
