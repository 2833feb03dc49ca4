// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services auth): gives an
// access token for an account that signed in through the stand-in sign-in.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (account == null || account.name == null) {
            throw new IOException("no account");
        }
        // Made locally from the name and scope in this stub; the real getToken fetches the token
        // from Google.
        return "local." + Integer.toHexString((account.name + " " + scope).hashCode());
    }
}
