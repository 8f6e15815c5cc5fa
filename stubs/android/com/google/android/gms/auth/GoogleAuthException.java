// Stand-in for Google Play services' sign-in error (not served on Maven Central); see README.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
