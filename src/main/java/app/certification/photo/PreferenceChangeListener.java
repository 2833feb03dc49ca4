/*
 * Adapts a Kotlin two-argument function to a shared preference change listener. The preferences
 * and the changed key are passed through unchanged, and the function's result is ignored.
 */
package app.certification.photo;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;

/**
 * Forwards shared preference changes to a function.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final Function2 listener;

    public PreferenceChangeListener(Function2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        listener.invoke(preferences, key);
    }
}
