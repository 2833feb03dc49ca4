package com.zenbevo.android.apps.divelogbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.certification.photo.PhotoDetailFragment;
import d.b.a.l;
import d.b.a.v;
import d.k.a.k;
import d.k.a.p;

/**
 * Shows one certification photo, and the launching intent must carry its id.
 */
public class CertificationActivity extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);

        d.b.a.a actionBar = m();
        actionBar.c(true);
        actionBar.b("");

        Intent i = getIntent();
        long certificationId = 0;

        // A missing id throws; 0 is only the getLongExtra default and is never used as an id.
        if (i != null && i.hasExtra("com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID"))
            certificationId = i.getLongExtra("com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID", 0L);
        else {
            throw new IllegalArgumentException("initialFenveTixNumber is not set");
        }

        // The tagged fragment is reused after recreation, so the container never gets a second
        // copy.
        PhotoDetailFragment photoFragment = (PhotoDetailFragment) j().a("certification_fragment");
        if (photoFragment == null) {
            photoFragment = new PhotoDetailFragment();
            Bundle args = new Bundle();
            photoFragment.e(args);
            args.putLong("id", certificationId);
            k fragmentManager = (k) j();
            p fragmentTransaction = new d.k.a.a(fragmentManager);
            fragmentTransaction.a(2131296358, (Fragment)photoFragment, "certification_fragment");
            fragmentTransaction.a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item but home goes to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up goes to the parent intent from v.a(this) with fixed flags instead of a new start.
        Intent upIntent = v.a(this);
        upIntent.setFlags(603979776);
        navigateUpTo(upIntent);
        return true;
    }
}
