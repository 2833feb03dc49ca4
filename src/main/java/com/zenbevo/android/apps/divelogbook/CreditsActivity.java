/*
 * Shows the credits layout with a titled action bar that has Up enabled.
 */
package com.zenbevo.android.apps.divelogbook;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's credits. Up returns to the manifest's parent, MainActivity.
 */
public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar, and then the title and Up
        // are skipped.
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_credits);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
