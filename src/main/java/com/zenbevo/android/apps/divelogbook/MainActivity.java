package com.zenbevo.android.apps.divelogbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.certification.photo.CertificationGridFragment;
import app.certification.photo.FenveTixListFragment;
import app.certification.photo.SiteListFragment;
import app.certification.photo.StatisticsFragment;
import app.billing.upgrade.FenveTixContract;
import app.fenvetix.dialogs.DiveNumberDialog;
import d.b.a.c;
import d.b.a.l;
import d.b.a.o;
import d.b.a.w;
import d.b.a.z;
import d.b.c.a.d_2;
import d.k.a.j;
import d.k.a.k;
import d.k.a.p;

import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts the drawer and its section fragments, and keeps the selected item across recreation.
 */
public class MainActivity extends l implements NavigationView.b_2, FenveTixListFragment.Listener, StatisticsFragment.OnDiveSelectedListener, DiveNumberDialog.OnNumberChangedListener {

    /**
     * This is the section shown on first launch, the same id as the Log case.
     */
    public int selectedDrawerItem = 2131296474;

    public final void setActionBarTitle(String title) {
        d.b.a.a actionBar = m();
        // m() may return null, and then the title is left unchanged.
        if( actionBar != null) {
            actionBar.b(title);
        }
    }

    /**
     * Unknown ids return false, leaving the drawer open and the stored selection unchanged.
     */
    public boolean selectDrawerItem(int itemId) {
        Intent startActivity;
        j fragmentManager;
        String tag;
        switch( itemId) {
            case 2131296472:
                fragmentManager = j();
                tag = "Certifications";
                // An existing fragment with this tag is left in place; only the title is set
                // again.
                if(fragmentManager.a(tag) == null) {
                    CertificationGridFragment fragment = new CertificationGridFragment();
                    p fragmentTransaction = new d.k.a.a((k) fragmentManager);
                    fragmentTransaction.a(2131296358, fragment, tag);
                    fragmentTransaction.a();
                }

               setActionBarTitle(getString(2131755134));
               break;
            case 2131296473:
                // Credits, privacy and settings are also stored as the selected item, and onCreate
                // replays the stored id.
                startActivity = new Intent(this, CreditsActivity.class);
                startActivity(startActivity);
                break;
            case 2131296474:
                fragmentManager = j();
                tag = "Log";
                if(fragmentManager.a(tag) == null) {
                    FenveTixListFragment fragment = new FenveTixListFragment();
                    p fragmentTransaction = new d.k.a.a((k) fragmentManager);
                    fragmentTransaction.a(2131296358, fragment, tag);
                    fragmentTransaction.a();
                }

                setActionBarTitle(getString(2131755138));
                break;
            case 2131296475:
                // Opens the policy page in whatever app handles VIEW for this URI.
                Uri uri = Uri.parse("https://privacy.example/fenvetix/privacy_policy.html");
                startActivity(new Intent("android.intent.action.VIEW", uri));
                break;
            case 2131296476:
                startActivity = new Intent(this, SettingsActivity.class);
                startActivity(startActivity);
                break;
            case 2131296477:
                fragmentManager = j();
                tag = "Map";
                if(fragmentManager.a(tag) == null) {
                    SiteListFragment fragment = new SiteListFragment();
                    p fragmentTransaction = new d.k.a.a((k) fragmentManager);
                    fragmentTransaction.a(2131296358, fragment, tag);
                    fragmentTransaction.a();
                }

                setActionBarTitle(getString(2131755141));
                break;
            case 2131296478:
                fragmentManager = j();
                tag = "Statistics";
                if(fragmentManager.a(tag) == null) {
                    StatisticsFragment fragment = new StatisticsFragment();
                    p fragmentTransaction = new d.k.a.a((k) fragmentManager);
                    fragmentTransaction.a(2131296358, fragment, tag);
                    fragmentTransaction.a();
                }

                setActionBarTitle(getString(2131755142));
                break;
            default:
                return false;
        }

        // The drawer closes after every handled item.
        DrawerLayout drawerLayout = (DrawerLayout)this.findViewById(2131296384);
        drawerLayout.a(8388611);
        this.selectedDrawerItem = itemId;
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout menuDrawer = (DrawerLayout)this.findViewById(2131296384);
        // Back only closes an open drawer; otherwise l.a() handles it.
        if(menuDrawer.d(8388611)) {
            menuDrawer.a(8388611);
        } else {
            l.a();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean drawerLearned = false;
        c drawerToggle;
        setContentView(2131492899);
        Toolbar toolbar = (Toolbar)findViewById(2131296610);

        // Installs the toolbar as the support action bar.
        o delegate = (o) l();
        // Only an Activity host gets the toolbar; other hosts keep their current action bar.
        if (delegate.k instanceof Activity) {
            delegate.k();
            d.b.a.a currentActionBar = delegate.p;
            // An action bar from the window decor can't be swapped for the toolbar, so this fails
            // at once.
            if (currentActionBar instanceof z) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.q = null;
            if (currentActionBar != null) {
                currentActionBar.f();
            }
            if (toolbar != null) {
                Object host = delegate.k;
                // The title comes from the activity when the host is one, otherwise from
                // delegate.r.
                w toolbarActionBar = new w(toolbar, host instanceof Activity ? ((Activity) host).getTitle() : delegate.r, delegate.n_2);
                delegate.p = toolbarActionBar;
                // Window callbacks go through the toolbar bar; without a toolbar they go back to
                // delegate.n_2.
                delegate.m.setCallback(toolbarActionBar.c);
            } else {
                delegate.p = null;
                delegate.m.setCallback(delegate.n_2);
            }
            delegate.b();
        }
        // The title starts empty, and selectDrawerItem sets it below.
        m().b(null);

        DrawerLayout drawerLayout = (DrawerLayout)this.findViewById(2131296384);
        drawerToggle = new c((Activity)this, drawerLayout, toolbar, 2131755137, 2131755136);

        // Registers the drawer toggle and syncs its indicator with the drawer state.
        if (drawerLayout.B == null) {
            // The listener list can be null until the first listener is added.
            drawerLayout.B = new ArrayList<>();
        }
        drawerLayout.B.add(drawerToggle);
        // The indicator is set to 1.0 if the drawer is already open and to 0.0 if closed, before
        // any drawer event arrives.
        if (drawerToggle.b.d(8388611)) {
            drawerToggle.a(1.0F);
        } else {
            drawerToggle.a(0.0F);
        }
        if (drawerToggle.e) {
            d_2 arrowDrawable = drawerToggle.c;
            int description = drawerToggle.b.d(8388611) ? drawerToggle.g : drawerToggle.f;
            if (!drawerToggle.i && !drawerToggle.a.a()) {
                drawerToggle.i = true;
            }
            drawerToggle.a.a(arrowDrawable, description);
        }

        // A restored state counts as learned, so recreation never reopens the drawer as a hint.
        if (savedInstanceState != null) {
            drawerLearned = true;
            this.selectedDrawerItem = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        NavigationView menuDrawer = (NavigationView)this.findViewById(2131296479);
        menuDrawer.setNavigationItemSelectedListener(this);
        menuDrawer.setCheckedItem(this.selectedDrawerItem);
        // Replays the saved or default item so its fragment and title are shown.
        selectDrawerItem(this.selectedDrawerItem);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean hasDrawerBeenLearned = sp.getBoolean("navigation_drawer_learned", false);
        // The drawer opens on its own only until this preference is stored, and it is written at
        // once.
        if (!hasDrawerBeenLearned && !drawerLearned) {
            drawerLayout.e(8388611);
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back to restore the section.
        outState.putInt("selected_navigation_drawer_position", this.selectedDrawerItem);
    }

    @Override
    public boolean a(MenuItem item) {
        // The return value tells the drawer whether to show the item as selected.
        return this.selectDrawerItem(item.getItemId());
    }

    @Override
    public void onDiveSelected(int diveNo) {
        Intent intent = new Intent(this, FenveTixActivity.class);
        intent.putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", diveNo);
        startActivity(intent);
    }

    @Override
    public void onAddClicked() {
        int newId;
        ContentValues values;
        Uri newLog;
        String segment;
        values = new ContentValues();
        Date currentTime = new Date();
        // A new log starts at the current time, with 21 stored as tankOxygenRatio.
        values.put("entryTime", FenveTixContract.dateFormat.format(currentTime));
        values.put("tankOxygenRatio", 21);
        newLog = getContentResolver().insert(FenveTixContract.LogsContract.uri, values);
        segment = newLog.getPathSegments().get(1);
        newId = Integer.valueOf(segment);
        Intent intent = new Intent(this, FenveTixActivity.class);
        // The new row id is the dive log number the viewer opens at.
        intent.putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", newId);
        startActivity(intent);
    }

    /**
     * Dive number changes are ignored in this activity.
     */
    @Override
    public void onNumberChanged(int oldNumber, int newNumber) {
    }

    public static final String TAG = MainActivity.class.getSimpleName();

}
