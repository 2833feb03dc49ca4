/*
 * A Kotlin function reference bound to a SettingsFragment. Invoking it with a Preference shows the
 * preference's stored string as its summary and installs an AccountPreferenceListener for the
 * bound fragment. The naming methods report prepareGoogleAccountPreference on SettingsFragment as
 * the referenced member.
 */
package app.certification.photo;

import androidx.preference.Preference;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class GoogleAccountPreferenceHandler extends FunctionReference implements Function1 {
    @Override
    public Object invoke(Object argument) {
        Preference preference = (Preference) argument;
        // The receiver is the fragment given to the constructor.
        SettingsActivity.SettingsFragment settingsFragment = (SettingsActivity.SettingsFragment) this.receiver;
        // The stored value is looked up under the preference's own key, with a null default, so
        // nothing stored leaves no summary.
        preference.setSummary(preference.getSharedPreferences().getString(preference.getKey(), null));
        preference.setOnPreferenceClickListener(new AccountPreferenceListener(settingsFragment));
        return Unit.INSTANCE;
    }

    @Override
    public final String getName() {
        return "prepareGoogleAccountPreference";
    }


    @Override
    public final String getSignature() {
        return "prepareGoogleAccountPreference(Landroidx/preference/Preference;)V";
    }


    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SettingsActivity.SettingsFragment.class);
    }


    public GoogleAccountPreferenceHandler(SettingsActivity.SettingsFragment receiver) {
        super(1, receiver);
    }
}
