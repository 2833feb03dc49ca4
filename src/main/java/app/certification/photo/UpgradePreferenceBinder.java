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
    public Object invoke(Object p1) {
        Preference preference = (Preference)p1;
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) this.receiver;
        BillingHelper.Companion companion = BillingHelper.Companion;
        Context context = preference.i;
        // Text and state follow the upgrade status every time this runs.
        if (companion.isUpgraded(context)) {
            // Already upgraded: show the summary and disable the preference
            preference.a((CharSequence) preference.i.getString(2131755151));
            // x is changed, and b and r called, only when it differs, so rebinding an unchanged
            // preference does no extra work.
            if (preference.x) {
                preference.x = false;
                preference.b(preference.D());
                preference.r();
            }
            // m is cleared when upgraded and set to an UpgradePreferenceClickListener for the
            // fragment otherwise.
            preference.m = null;
        } else {
            preference.a((CharSequence) preference.i.getString(2131755150));
            if (!preference.x) {
                preference.x = true;
                preference.b(preference.D());
                preference.r();
            }
            preference.m = new UpgradePreferenceClickListener(fragment);
        }
        return Unit.INSTANCE;
    }

    public UpgradePreferenceBinder(SettingsActivity.SettingsFragment p1) {
        super(1, p1);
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
