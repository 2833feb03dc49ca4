/*
 * A Kotlin function reference bound to a SettingsFragment. Invoking it with a Preference gives
 * that preference an ExportPreferenceClickListener built from it, and returns Unit. getName,
 * getSignature and getOwner describe the member it refers to, prepareExportPreference on
 * SettingsFragment, for Kotlin reflection.
 */
package app.certification.photo;

import androidx.preference.Preference;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class ExportPreferenceHandler extends FunctionReference implements Function1 {
    @Override
    public Object invoke(Object argument) {
        Preference preference = (Preference) argument;
        preference.setOnPreferenceClickListener(new ExportPreferenceClickListener(preference));
        return Unit.INSTANCE;
    }

    @Override
    public final String getName() {
        return "prepareExportPreference";
    }


    @Override
    public final String getSignature() {
        return "prepareExportPreference(Landroidx/preference/Preference;)V";
    }


    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SettingsActivity.SettingsFragment.class);
    }


    public ExportPreferenceHandler(SettingsActivity.SettingsFragment receiver) {
        // Arity 1 matches Function1, and the fragment becomes the bound receiver.
        super(1, receiver);
    }
}
