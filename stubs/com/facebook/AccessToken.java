package com.facebook;

/**
 * Stand-in for a Facebook access token: the token, its user and when it expires. The current
 * token is the one of the last successful login.
 */
public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final long mExpiresAt;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        mToken = token;
        mUserId = userId;
        mExpiresAt = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresAt;
    }
}
