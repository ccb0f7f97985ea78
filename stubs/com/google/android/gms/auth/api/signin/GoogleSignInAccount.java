/*
 * Only id, name, photo and ID token are kept; there is no email.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for a signed-in Google account, as the sign-in screen returned it.
 */
public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final Uri mPhotoUrl;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, Uri photoUrl, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
