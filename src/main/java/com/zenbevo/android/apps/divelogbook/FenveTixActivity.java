/*
 * Hosts a FenveTixFragment opened at a dive log number taken from a required intent extra. It
 * reacts to number changes from DiveNumberDialog by removing the fragment's child pages and
 * starting a LoadDiveNumbersTask for the new number. onCreate reuses a fragment found by the tag
 * "swipe" and builds a new one only when none exists. The fragment is committed only on a fresh
 * start, because after recreation the fragment manager restores the tagged fragment itself.
 */
package com.zenbevo.android.apps.divelogbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.certification.photo.FenveTixFragment;
import app.certification.photo.LoadDiveNumbersTask;
import app.fenvetix.dialogs.DiveNumberDialog;

import java.util.Iterator;
import java.util.List;

public class FenveTixActivity extends AppCompatActivity implements DiveNumberDialog.OnNumberChangedListener {
    /**
     * Kept so onNumberChanged can reach the fragment; after recreation it holds the instance found
     * by tag.
     */
    public FenveTixFragment swipeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        swipeFragment = (FenveTixFragment) getSupportFragmentManager().findFragmentByTag("swipe");
        if (swipeFragment == null) {
            Intent i = getIntent();
            int initialFenveTixNumber = 0;

            // The extra is checked only when no fragment exists yet, so a recreated activity whose
            // fragment was restored does not need it again.
            if (i != null && i.hasExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER"))
                initialFenveTixNumber = i.getIntExtra("com.zenbevo.android.apps.divelogbook.EXTRA_DIVE_INITIAL_DIVE_LOG_NUMBER", 0);
            else {
                throw new IllegalArgumentException("initialFenveTixNumber is not set");
            }

            swipeFragment = new FenveTixFragment();
            Bundle args = new Bundle();
            args.putInt("fenveTixNumber", initialFenveTixNumber);
            swipeFragment.setArguments(args);
        }

        // On recreation the manager has already restored the tagged fragment, so only a fresh
        // start commits the replace.
        if (savedInstanceState != null) {
            return;
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(2131296358, swipeFragment, "swipe");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onNumberChanged(int oldNumber, int newNumber) {
        // getChildFragmentManager throws on a fragment that is not attached, so the isAdded check
        // keeps a late dialog callback from failing.
        final FenveTixFragment swipe = swipeFragment;
        // Nothing happens unless swipe.isAdded() is true.
        if (swipe.isAdded()) {
            // Removes the current child pages before reloading the dive numbers.
            List<Fragment> fragments = swipe.getChildFragmentManager().getFragments();
            // Null entries in the list are skipped, and all pages are removed in one transaction
            // before the task reloads them for the new number.
            if (fragments != null) {
                FragmentManager fragmentManager = swipe.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Iterator<Fragment> iterator = fragments.iterator();

                while(iterator.hasNext()) {
                    Fragment fragment = iterator.next();
                    if (fragment != null) {
                        fragmentTransaction.remove(fragment);
                    }
                }
                fragmentTransaction.commit();
            }

            (new LoadDiveNumbersTask(swipe, newNumber)).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.navigateUpTo(upIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
