/*
 * Signs the user in with Google and then asks for read-only Photos library access, in two rounds
 * through the activity result callback. onCreate opens the sign-in screen, whose result comes back
 * under the sign-in request code. A successful sign-in starts a permission request under the
 * second code. That second result either stores the account name in the default shared preferences
 * or passes the account to GoogleAccountManager.Companion.removeAccount, and then the activity
 * finishes.
 */
package com.zenbevo.android.apps.divelogbook.model;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.billing.upgrade.GoogleAccountManager;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

public final class GoogleAccountManageActivity extends Activity {
    public static final Scope PHOTOS_READONLY_SCOPE = new Scope("https://www.googleapis.com/auth/photoslibrary.readonly");
    /**
     * onActivityResult uses these request codes to tell which round a result belongs to, so the
     * two values must stay distinct.
     */
    private static final int REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE = 1;
    private static final int REQUEST_CODE_SIGN_IN_FOR_SIGN_IN = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this activity's two codes are handled; a result under any other code just finishes.
        if (requestCode == REQUEST_CODE_SIGN_IN_FOR_SIGN_IN || requestCode == REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                if (account != null) {
                    Account androidAccount = null;
                    // In round one, the signed-in account goes on to the permission request, and
                    // that request's result returns here under the photos code.
                    if (requestCode != REQUEST_CODE_SIGN_IN_FOR_SIGN_IN) {
                        if (requestCode == REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE) {
                            // If the Photos scope was declined, the account is passed to
                            // removeAccount instead of being saved.
                            if (!GoogleSignIn.hasPermissions(account, PHOTOS_READONLY_SCOPE)) {
                                GoogleAccountManager.Companion.removeAccount(this);
                            } else {
                                androidAccount = account.getAccount();
                                if (androidAccount != null && androidAccount.name != null) {
                                    // The account name is saved under a preference key read from
                                    // the app's string resources, and apply writes it without
                                    // blocking.
                                    String accountNameKey = getString(2131755158);
                                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(accountNameKey, androidAccount.name).apply();
                                }
                            }
                            finish();
                        }
                    } else {
                        GoogleSignIn.requestPermissions(this, REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE, account, PHOTOS_READONLY_SCOPE);
                    }
                }
            } else {
                // A failed sign-in task ends the activity without saving anything.
                finish();
            }
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492897);
        // Round one starts here, and its result arrives in onActivityResult with the sign-in code.
        startActivityForResult(GoogleAccountManager.Companion.getSignInClient(this).getSignInIntent(), REQUEST_CODE_SIGN_IN_FOR_SIGN_IN);
    }
}
