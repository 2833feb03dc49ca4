/*
 * Hosts the preference screen and keeps the account and upgrade entries current. The activity adds
 * SettingsFragment once. The fragment then binds each entry through its handler when the screen is
 * created, again on resume for the upgrade, after the account activity returns, when shared
 * preferences change while resumed, and after sign-out in the account dialog.
 */
package com.zenbevo.android.apps.divelogbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.billing.upgrade.GoogleAccountManager;
import app.certification.photo.ExportPreferenceHandler;
import app.certification.photo.GoogleAccountPreferenceHandler;
import app.certification.photo.ImportPreferenceBinder;
import app.certification.photo.PreferenceChangeListener;
import app.certification.photo.UpgradePreferenceBinder;
import app.fenvetix.dialogs.DialogHostFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Settings: unit system, Google account, export, import and upgrade.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No null check here, so the activity's theme must provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment itself, and adding another
        // would stack a second screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Also the DialogProvider for its dialog host, which asks it to build the account dialog by
     * code.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements DialogHostFragment.DialogProvider {

        /** Request code of GoogleAccountManageActivity, started by AccountPreferenceListener. */
        public static final int REQUEST_ACCOUNT = 1;

        /** Dialog code of the account dialog shown by AccountPreferenceListener. */
        public static final int DIALOG_ACCOUNT = 4;

        /**
         * The account name and the upgrade flag are stored by other screens; a change rebinds the
         * preferences that show them. Kept in a field since SharedPreferences holds it weakly.
         */
        private final PreferenceChangeListener changeListener = new PreferenceChangeListener(
                new Function2<SharedPreferences, String, Unit>() {
                    @Override
                    public Unit invoke(SharedPreferences preferences, String key) {
                        // The key is ignored, so any preference change rebinds both entries.
                        prepareGoogleAccountPreference(findPreference(
                                getString(R.string.pref_key_understand_this_application_is_included)));
                        prepareUpgradePreference(findPreference(getString(R.string.pref_key_upgrade)));
                        return Unit.INSTANCE;
                    }
                });

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences must be inflated before the findPreference calls below can find
            // them.
            setPreferencesFromResource(R.xml.preferences, rootKey);
            prepareGoogleAccountPreference(findPreference(
                    getString(R.string.pref_key_understand_this_application_is_included)));
            prepareExportPreference(findPreference(getString(R.string.pref_key_export)));
            prepareImportPreference(findPreference(getString(R.string.pref_key_import)));
            prepareUpgradePreference(findPreference(getString(R.string.pref_key_upgrade)));
        }

        public final void prepareGoogleAccountPreference(Preference preference) {
            // A new handler is made for each bind, and nothing is kept between calls.
            new GoogleAccountPreferenceHandler(this).invoke(preference);
        }

        public final void prepareExportPreference(Preference preference) {
            new ExportPreferenceHandler(this).invoke(preference);
        }

        public final void prepareImportPreference(Preference preference) {
            new ImportPreferenceBinder(this).invoke(preference);
        }

        public final void prepareUpgradePreference(Preference preference) {
            new UpgradePreferenceBinder(this).invoke(preference);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while resumed and removed in onPause, so changes made while the
            // screen is away reach the entries only through the rebinds below and in
            // onActivityResult.
            getPreferenceManager().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(changeListener);
            // The upgrade may have been bought while this screen was away.
            prepareUpgradePreference(findPreference(getString(R.string.pref_key_upgrade)));
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(changeListener);
            super.onPause();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // GoogleAccountManageActivity sets no result, so the summary is read again whatever
            // the result code.
            if (requestCode == REQUEST_ACCOUNT) {
                prepareGoogleAccountPreference(findPreference(
                        getString(R.string.pref_key_understand_this_application_is_included)));
            }
        }

        @Override
        public Dialog createDialog(int requestCode, Bundle args) {
            // The args must hold "accountName"; a null bundle throws here.
            if (requestCode == DIALOG_ACCOUNT) {
                String accountName = args.getString("accountName");
                return new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.title_account_dialog)
                        .setMessage(getString(R.string.msg_account_dialog, accountName))
                        .setPositiveButton(R.string.action_sign_out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The summary is rebound right after removal, so the entry shows
                                // the signed-out state at once.
                                GoogleAccountManager.Companion.removeAccount(requireContext());
                                prepareGoogleAccountPreference(findPreference(getString(
                                        R.string.pref_key_understand_this_application_is_included)));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
            // Other codes get null rather than an exception.
            return null;
        }
    }
}
