/*
 * Stand-in for Google sign-in, which is not served here: no account server is asked.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
