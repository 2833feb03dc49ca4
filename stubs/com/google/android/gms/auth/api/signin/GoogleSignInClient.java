// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Play services
// auth): its sign-in intent opens the stand-in sign-in screen; revoke and sign-out finish at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return SignInHubActivity.intent(context, null, options.getScopes().toArray(new Scope[0]));
    }

    /**
     * Only succeeds in this stub; the real call revokes the app's granted access on Google's
     * servers.
     */
    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
