/*
 * Wraps SettingsFragment.prepareImportPreference as a Kotlin one-argument function reference:
 * invoke casts its argument to a Preference, gives it an ImportPreferenceListener and returns
 * Unit. getName, getOwner and getSignature report the referenced function to Kotlin reflection.
 */
package app.certification.photo;

import androidx.preference.Preference;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public /* synthetic */ final class ImportPreferenceBinder extends FunctionReference implements Function1 {
    @Override
    public Object invoke(Object argument) {
        Preference preference = (Preference)argument;
        // Only an ImportPreferenceListener for this preference is assigned; the bound
        // fragment is not used.
        preference.setOnPreferenceClickListener(new ImportPreferenceListener(preference));
        return Unit.INSTANCE;
    }

    public ImportPreferenceBinder(SettingsActivity.SettingsFragment receiver) {
        // Arity 1 matches invoke's single Preference argument; the fragment is kept as the bound
        // receiver.
        super(1, receiver);
    }

    @Override
    public final String getName() {
        return "prepareImportPreference";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SettingsActivity.SettingsFragment.class);
    }

    @Override
    public final String getSignature() {
        return "prepareImportPreference(Landroidx/preference/Preference;)V";
    }
}
