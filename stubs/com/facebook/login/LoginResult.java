/*
 * Token only; Facebook's LoginResult also carries permission sets.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for Facebook's LoginResult.
 */
public class LoginResult {
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
