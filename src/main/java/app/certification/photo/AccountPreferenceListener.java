package app.certification.photo;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.fenvetix.dialogs.DialogHostFragment;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;
import com.zenbevo.android.apps.divelogbook.model.GoogleAccountManageActivity;

/**
 * Listener for the Google account preference.
 * Opens the account manager when no account is set, otherwise shows the account dialog.
 */
public final class AccountPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment activity;
    public AccountPreferenceListener(SettingsActivity.SettingsFragment activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        // A null value means no account is stored yet under this preference's key.
        String accountName = preference.getSharedPreferences().getString(preference.t, null);

        if (accountName == null) {
            Intent intent = new Intent(preference.i, GoogleAccountManageActivity.class);
            // Request code 1 marks this launch in the fragment's onActivityResult.
            activity.startActivityForResult(intent, 1);

        } else {
            d.k.a.k manager = activity.z;
            // With a null manager no dialog is shown, yet the click still counts as handled.
            if (manager != null) {
                Bundle arguments = new Bundle();
                arguments.putString("accountName", accountName);
                DialogHostFragment hostFragment = DialogHostFragment.newInstance(
                        null,
                        4,
                        arguments);

                hostFragment.a(activity, 0);
                hostFragment.a(manager, "accountDialog");

                return true;
            }
        }

        // Every path reports the click as handled.
        return true;
    }
}
