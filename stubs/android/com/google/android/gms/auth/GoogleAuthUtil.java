// Stand-in for Google Play services' sign-in service (a sign-in service is not rebuilt); see README.
// It hands out a token that names the account and the scope asked for, "account|scope", which the
// YouTube stand-in server in stubs/youtube-server reads.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        return accountName + "|" + scope.replaceFirst("^oauth2:", "");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
