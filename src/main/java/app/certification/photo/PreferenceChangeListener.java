package app.certification.photo;

import android.content.SharedPreferences;

/**
 * Forwards shared preference changes to a function.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final b.y.b.p listener;

    public PreferenceChangeListener(b.y.b.p listener) {
        this.listener = listener;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Each change is forwarded with its preferences and key unchanged.
        listener.a(preferences, key);
    }
}
