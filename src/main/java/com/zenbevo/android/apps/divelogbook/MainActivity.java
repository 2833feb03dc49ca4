/*
 * Main screen with a navigation drawer. Four drawer items swap the content container between the
 * fragments tagged Certifications, Log, Map and Statistics. Three other items start separate
 * screens: credits, settings, and a web page opened through a view intent. selectDrawerItem
 * handles both drawer clicks and the replay of the last section in onCreate. It records only
 * section items, which onSaveInstanceState stores and onCreate reads back. Selecting a dive and
 * adding a new log both open FenveTixActivity with the dive number as an extra, and the drawer is
 * opened once on a first start to show the user it exists.
 */
package com.zenbevo.android.apps.divelogbook;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.certification.photo.CertificationGridFragment;
import app.certification.photo.FenveTixListFragment;
import app.certification.photo.SiteListFragment;
import app.certification.photo.StatisticsFragment;
import app.billing.upgrade.FenveTixContract;
import app.fenvetix.dialogs.DiveNumberDialog;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FenveTixListFragment.Listener, StatisticsFragment.OnDiveSelectedListener, DiveNumberDialog.OnNumberChangedListener {

    /**
     * The default is the id handled by the Log case, so a fresh start shows the
     * FenveTixListFragment.
     */
    public int selectedDrawerItem = 2131296474;

    public final void setActionBarTitle(String title) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() may return null, and then the title is left unchanged.
        if( actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Returns false for an unknown id, which leaves the drawer open and the stored selection
     * unchanged. Each section case replaces the container only when its tag is not already
     * present, so choosing the section already shown keeps its fragment and state and only resets
     * the title.
     */
    public boolean selectDrawerItem(int itemId) {
        Intent activityIntent = null;
        FragmentManager fragmentManager;
        String tag;
        switch( itemId) {
            case 2131296472:
                fragmentManager = getSupportFragmentManager();
                tag = "Certifications";
                if(fragmentManager.findFragmentByTag(tag) == null) {
                    CertificationGridFragment fragment = new CertificationGridFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(2131296358, fragment, tag);
                    fragmentTransaction.commit();
                }

               setActionBarTitle(getString(2131755134));
               break;
            case 2131296473:
                // Credits, privacy and settings start another screen and are not stored as the
                // selected item, so onCreate replays only a section.
                activityIntent = new Intent(this, CreditsActivity.class);
                startActivity(activityIntent);
                break;
            case 2131296474:
                fragmentManager = getSupportFragmentManager();
                tag = "Log";
                if(fragmentManager.findFragmentByTag(tag) == null) {
                    FenveTixListFragment fragment = new FenveTixListFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(2131296358, fragment, tag);
                    fragmentTransaction.commit();
                }

                setActionBarTitle(getString(2131755138));
                break;
            case 2131296475:
                Uri uri = Uri.parse("https://privacy.example/fenvetix/privacy_policy.html");
                activityIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(activityIntent);
                break;
            case 2131296476:
                activityIntent = new Intent(this, SettingsActivity.class);
                startActivity(activityIntent);
                break;
            case 2131296477:
                fragmentManager = getSupportFragmentManager();
                tag = "Map";
                if(fragmentManager.findFragmentByTag(tag) == null) {
                    SiteListFragment fragment = new SiteListFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(2131296358, fragment, tag);
                    fragmentTransaction.commit();
                }

                setActionBarTitle(getString(2131755141));
                break;
            case 2131296478:
                fragmentManager = getSupportFragmentManager();
                tag = "Statistics";
                if(fragmentManager.findFragmentByTag(tag) == null) {
                    StatisticsFragment fragment = new StatisticsFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(2131296358, fragment, tag);
                    fragmentTransaction.commit();
                }

                setActionBarTitle(getString(2131755142));
                break;
            default:
                return false;
        }

        // The drawer is closed for every handled item, including those that start another screen,
        // so it is already shut when the user comes back.
        DrawerLayout drawerLayout = (DrawerLayout)this.findViewById(2131296384);
        drawerLayout.closeDrawer(GravityCompat.START);
        // Items that start another screen leave activityIntent set, so the section shown before
        // stays recorded and is what gets saved and restored.
        if (activityIntent == null) {
            this.selectedDrawerItem = itemId;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout menuDrawer = (DrawerLayout)this.findViewById(2131296384);
        // Back only closes an open drawer; otherwise super.onBackPressed() handles it.
        if(menuDrawer.isDrawerOpen(GravityCompat.START)) {
            menuDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set when restoring from saved state, which stops the first-run drawer opening below
        // regardless of the stored preference.
        boolean drawerLearned = false;
        ActionBarDrawerToggle drawerToggle;
        setContentView(2131492899);
        Toolbar toolbar = (Toolbar)findViewById(2131296610);

        // Installs the toolbar as the support action bar.
        setSupportActionBar(toolbar);
        // The title is cleared here because selectDrawerItem sets the section title a few lines
        // later.
        getSupportActionBar().setTitle(null);

        DrawerLayout drawerLayout = (DrawerLayout)this.findViewById(2131296384);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 2131755137, 2131755136);

        // Registers the drawer toggle and syncs its indicator with the drawer state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        if (savedInstanceState != null) {
            drawerLearned = true;
            // getInt returns 0 when the key is absent, and selectDrawerItem then matches no case
            // and replaces nothing.
            this.selectedDrawerItem = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        NavigationView menuDrawer = (NavigationView)this.findViewById(2131296479);
        menuDrawer.setNavigationItemSelectedListener(this);
        menuDrawer.setCheckedItem(this.selectedDrawerItem);
        // Replays the section through the same path as a click. On recreation the tag lookup finds
        // the restored fragment, so no duplicate is added.
        selectDrawerItem(this.selectedDrawerItem);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean hasDrawerBeenLearned = sp.getBoolean("navigation_drawer_learned", false);
        // Example: on a first install with no saved state the preference reads false, so the
        // drawer opens and true is written; later starts read true and skip this.
        if (!hasDrawerBeenLearned && !drawerLearned) {
            drawerLayout.openDrawer(GravityCompat.START);
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", this.selectedDrawerItem);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return this.selectDrawerItem(item.getItemId());
    }

    @Override
    public void onDiveSelected(int diveNo) {
        Intent intent = new Intent(this, FenveTixActivity.class);
        intent.putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", diveNo);
        startActivity(intent);
    }

    /**
     * Inserts a new log row with the current time, formatted by the contract's dateFormat, and a
     * tankOxygenRatio of 21. It then takes the new id from path segment index 1 of the returned
     * URI; for example, segments [a, 42] give id 42, and FenveTixActivity opens at 42.
     */
    @Override
    public void onAddClicked() {
        int newId;
        ContentValues values;
        Uri newLog;
        String segment;
        values = new ContentValues();
        Date currentTime = new Date();
        values.put("entryTime", FenveTixContract.dateFormat.format(currentTime));
        values.put("tankOxygenRatio", 21);
        newLog = getContentResolver().insert(FenveTixContract.LogsContract.uri, values);
        segment = newLog.getPathSegments().get(1);
        newId = Integer.valueOf(segment);
        Intent intent = new Intent(this, FenveTixActivity.class);
        intent.putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", newId);
        startActivity(intent);
    }

    /**
     * Does nothing in this activity; the reload after a number change happens only in
     * FenveTixActivity.
     */
    @Override
    public void onNumberChanged(int oldNumber, int newNumber) {
    }

    public static final String TAG = MainActivity.class.getSimpleName();

}
