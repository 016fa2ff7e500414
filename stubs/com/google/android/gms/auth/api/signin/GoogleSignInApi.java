/*
 * Stand-in for Google sign-in, which is not served here: no account server is asked.
 * A sign-in screen's result that carries data is a successful sign-in, and its account becomes the
 * last signed-in one; a result without data is a failed one.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount();
        return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount);
    }
}
