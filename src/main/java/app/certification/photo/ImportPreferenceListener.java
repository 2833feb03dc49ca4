/*
 * Opens the import screen when a preference is clicked. It uses the context of the preference
 * given at construction rather than the clicked one, and always reports the click as handled.
 */
package app.certification.photo;

import android.content.Intent;

import androidx.preference.Preference;

import com.zenbevo.android.apps.divelogbook.io.ImportActivity;

/**
 * Launches an Activity for importing.
 */
public final class ImportPreferenceListener implements Preference.OnPreferenceClickListener {
    public final Preference preference;
    public ImportPreferenceListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.preference.getContext(), ImportActivity.class);
        this.preference.getContext().startActivity(intent);
        return true;
    }
}
