/*
 * Drives the settings screen under Robolectric: one test reaches it from the main activity's
 * navigation drawer and picks a unit from the list preference's dialog, and the other presses the
 * account preference first with no stored value and then with one. Both tests read the outcome
 * back from the default SharedPreferences and from the preference summaries. They idle the main
 * looper after each click so that the dialog and its click handlers run before anything is
 * asserted.
 */
package com.zenbevo.android.apps.divelogbook;

import static app.certification.photo.list.TestHosts.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import com.zenbevo.android.apps.divelogbook.model.GoogleAccountManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsOpensFromTheDrawerAndStoresTheUnitSetting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Under Robolectric the drawer click does not launch SettingsActivity. It only records the
        // Intent, which the next line takes so the activity can be built from it.
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The fragment is looked up in android.R.id.content, so this cast holds only while
        // SettingsActivity puts its SettingsFragment there.
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Context context = fragment.requireContext();
        String key = context.getString(R.string.key_pref_unit_system);
        ListPreference unit = fragment.findPreference(key);

        unit.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the list's second entry, which the asserts below expect to store the value
        // "1" and to show the imperial label as the summary.
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        // The default "0" is returned only when the key is missing, so this assert fails if the
        // click stored nothing.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0"));
        assertEquals(context.getString(R.string.unit_system_imperial), unit.getSummary());
    }

    @Test
    public void accountSignsInWithoutAccountAndSignsOutWithOne() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        Context context = fragment.requireContext();
        String key = context.getString(R.string.pref_key_understand_this_application_is_included);
        Preference account = fragment.findPreference(key);

        // With no value under the key, the click starts GoogleAccountManageActivity for a result
        // rather than opening a dialog.
        account.performClick();
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(GoogleAccountManageActivity.class.getName(), started.getComponent().getClassName());

        // commit writes synchronously, so the address is stored before the summary is read on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, "diver@example.com").commit();
        assertEquals("diver@example.com", account.getSummary());
        account.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button signs out, and the asserts below expect the key to be
        // removed and the summary to be cleared.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A null default tells a removed key apart from one that was set to an empty string.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString(key, null));
        assertNull(account.getSummary());
    }
}
