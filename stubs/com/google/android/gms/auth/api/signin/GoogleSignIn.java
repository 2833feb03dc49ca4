// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Play services auth):
// a plain sign-in whose account is the name the user types (SignInHubActivity).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME);
        // In this stub, every failure reports SIGN_IN_CANCELLED; the real method passes on the
        // status the sign-in returned, which can be another code.
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        Set<Scope> scopes = new HashSet<>();
        String[] granted = data.getStringArrayExtra(SignInHubActivity.EXTRA_SCOPES);
        if (granted != null) {
            for (String scope : granted) {
                scopes.add(new Scope(scope));
            }
        }
        return Tasks.forResult(new GoogleSignInAccount(name, scopes));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static void requestPermissions(Activity activity, int requestCode,
                                          GoogleSignInAccount account, Scope... scopes) {
        Set<Scope> all = new HashSet<>(account.getGrantedScopes());
        all.addAll(Arrays.asList(scopes));
        activity.startActivityForResult(
                SignInHubActivity.intent(activity, account.getEmail(), all.toArray(new Scope[0])),
                requestCode);
    }
}
