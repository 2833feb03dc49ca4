/*
 * Shows one certification in a PhotoDetailFragment and takes the certification id from a required
 * intent extra. The fragment is looked up by tag first, so after recreation the instance restored
 * by the fragment manager is reused and no second copy is added. The home button navigates up to
 * the parent activity.
 */
package com.zenbevo.android.apps.divelogbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.certification.photo.PhotoDetailFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CertificationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        Intent i = getIntent();
        long certificationId = 0;

        // A missing extra throws at startup, so every caller must supply the id; an explicit value
        // of 0 is accepted.
        if (i != null && i.hasExtra("com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID"))
            certificationId = i.getLongExtra("com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID", 0L);
        else {
            throw new IllegalArgumentException("initialFenveTixNumber is not set");
        }

        // Only a newly created fragment gets the id argument; a restored one keeps the arguments
        // it was created with.
        PhotoDetailFragment photoFragment = (PhotoDetailFragment) getSupportFragmentManager().findFragmentByTag("certification_fragment");
        if (photoFragment == null) {
            photoFragment = new PhotoDetailFragment();
            Bundle args = new Bundle();
            photoFragment.setArguments(args);
            args.putLong("id", certificationId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(2131296358, photoFragment, "certification_fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up goes to the parent intent from NavUtils.getParentActivityIntent(this) with fixed flags instead of a new start.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance and removes the
        // screens above it, instead of stacking a new parent.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        navigateUpTo(upIntent);
        return true;
    }
}
