package app.certification.photo;

import android.content.Context;

import androidx.preference.Preference;

import app.billing.upgrade.BillingHelper;

import com.zenbevo.android.apps.divelogbook.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Function reference to SettingsFragment.prepareUpgradePreference; the fragment passed in becomes
 * the receiver read by invoke.
 */
public /* synthetic */ final class UpgradePreferenceBinder extends FunctionReference implements Function1 {
    @Override
    public Object invoke(Object argument) {
        Preference preference = (Preference)argument;
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) this.receiver;
        BillingHelper.Companion companion = BillingHelper.Companion;
        Context context = preference.getContext();
        // Text and state follow the upgrade status every time this runs.
        if (companion.isUpgradePurchased(context)) {
            // Already upgraded: show the summary and disable the preference
            preference.setSummary((CharSequence) preference.getContext().getString(2131755151));
            // setEnabled changes the state, and notifies, only when it differs, so rebinding an
            // unchanged preference does no extra work.
            preference.setEnabled(false);
            // The click listener is cleared when upgraded and set to a DialogPreferenceListener for
            // the fragment otherwise.
            preference.setOnPreferenceClickListener(null);
        } else {
            preference.setSummary((CharSequence) preference.getContext().getString(2131755150));
            preference.setEnabled(true);
            preference.setOnPreferenceClickListener(new DialogPreferenceListener(fragment));
        }
        return Unit.INSTANCE;
    }

    public UpgradePreferenceBinder(SettingsActivity.SettingsFragment receiver) {
        super(1, receiver);
    }

    @Override
    public final String getName() {
        // getName and getSignature must stay in step with the referenced function.
        return "prepareUpgradePreference";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SettingsActivity.SettingsFragment.class);
    }

    @Override
    public final String getSignature() {
        return "prepareUpgradePreference(Landroidx/preference/Preference;)V";
    }
}
