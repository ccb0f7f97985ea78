package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for the Google sign-in client: gives the Intent of the sign-in screen.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * The sign-in screen's Intent, carrying the web client id when an ID token is requested.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        if (mOptions.mServerClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
        }
        return intent;
    }
}
