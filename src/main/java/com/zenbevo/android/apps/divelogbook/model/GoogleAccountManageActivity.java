package com.zenbevo.android.apps.divelogbook.model;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.billing.upgrade.GoogleAccountManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import d.b.a.v;
import d.p.j;

import e.c.b.a.b.e.d.c;
import e.c.b.a.b.e.d.d.i;
import e.c.b.a.c.k.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Runs a two-step Google sign-in. A plain sign-in comes first, then a second request adds
 * read-only Photos access for the same account. The email is saved to preferences only when that
 * scope was granted.
 */
public final class GoogleAccountManageActivity extends Activity {
    public static final Scope PHOTOS_READONLY_SCOPE = new Scope("https://www.googleapis.com/auth/photoslibrary.readonly");
    private static final int REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE = 1;
    private static final int REQUEST_CODE_SIGN_IN_FOR_SIGN_IN = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sign-in steps report here. A result for any other request code just closes the
        // activity.
        if (requestCode == REQUEST_CODE_SIGN_IN_FOR_SIGN_IN || requestCode == REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE) {
            c signInResult = i.a(data);
            e.c.b.a.j.i task;
            // A result that cannot be read is treated as a failed sign-in.
            if (signInResult == null) {
                b_2 signInFailedException = v.a(Status.o);
                task = new e.c.b.a.j.i();
                task.a(signInFailedException);
            } else {
                GoogleSignInAccount acct;
                if (signInResult.i.c() && (acct = signInResult.j) != null) {
                    task = new e.c.b.a.j.i();
                    task.a(acct);
                } else {
                    b_2 signInFailedException = v.a(signInResult.i);
                    task = new e.c.b.a.j.i();
                    task.a(signInFailedException);
                }
            }
            b.y.c.i.a(task, "task");
            // A failed or cancelled sign-in at either step closes the activity.
            if (task.b()) {
                GoogleSignInAccount account = (GoogleSignInAccount) task.a(b_2.class);
                if (account != null) {
                    Account androidAccount = null;
                    // Request 1 is the scope step. Request 0 is the first sign-in, which goes on
                    // to ask for the scope.
                    if (requestCode != 0) {
                        if (requestCode == 1) {
                            HashSet<Scope> hashSet = new HashSet<>();
                            Collections.addAll(hashSet, new Scope[]{PHOTOS_READONLY_SCOPE});
                            List grantedScopes = account.r;
                            // Without the Photos scope the account is removed instead of stored.
                            if (!new HashSet<>(grantedScopes).containsAll(hashSet)) {
                                GoogleAccountManager.Companion.removeAccount(this);
                            } else {
                                b.y.c.i.a(account, "account");
                                if (account.l != null) {
                                    String email = account.l;
                                    androidAccount = new Account(email, "com.google");
                                }
                                if (androidAccount != null && androidAccount.name != null) {
                                    GoogleAccountManager.Companion googleAccountManager = GoogleAccountManager.Companion;
                                    String string = getString(2131755158);
                                    j.a(this).edit().putString(string, androidAccount.name).apply();
                                }
                            }
                            // The activity closes whether or not the scope was granted.
                            finish();
                        }
                    } else {
                        Scope[] scopeArray = new Scope[]{PHOTOS_READONLY_SCOPE};
                        v.b(this, "Please provide a non-null Activity");
                        v.b(scopeArray, "Please provide at least one scope");
                        HashMap<Integer, GoogleSignInOptionsExtensionParcelable> hashMap = new HashMap<>();
                        HashSet<Scope> hashSet2 = new HashSet<>();
                        hashSet2.add(scopeArray[0]);
                        hashSet2.addAll(Arrays.asList(scopeArray));
                        // With no email, no account is named in the options for the second step.
                        if (!TextUtils.isEmpty(account.l)) {
                            String email = account.l;
                            v.b(email);
                            androidAccount = new Account(email, "com.google");
                        }
                        if (hashSet2.contains(GoogleSignInOptions.v_2) && hashSet2.contains(GoogleSignInOptions.u)) {
                            hashSet2.remove(GoogleSignInOptions.u);
                        }
                        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(hashSet2), androidAccount, false, false, false, null, null, hashMap);
                        // The answer comes back above under request code 1.
                        startActivityForResult(new e.c.b.a.b.e.d.b_2(this, options).b(), REQUEST_CODE_SIGN_IN_FOR_ADD_PHOTOS_SCOPE);
                    }
                }
            } else {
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
        // Request code 0 marks the first sign-in step.
        startActivityForResult(GoogleAccountManager.Companion.getSignInClient(this).b(), 0);
    }
}
