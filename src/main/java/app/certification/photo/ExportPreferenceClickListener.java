package app.certification.photo;

import android.content.Intent;

import androidx.preference.Preference;

import com.zenbevo.android.apps.divelogbook.io.ExportActivity;

public final class ExportPreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final Preference preference;

    public ExportPreferenceClickListener(Preference preference) {
        this.preference = preference;
    }


    @Override
    public final boolean onPreferenceClick(Preference clickedPreference) {
        // start activity
        Intent exportIntent = new Intent(preference.getContext(), ExportActivity.class);
        // Started from the preference given to the constructor; the argument clickedPreference is not used.
        preference.getContext().startActivity(exportIntent);
        return true;
    }
}
