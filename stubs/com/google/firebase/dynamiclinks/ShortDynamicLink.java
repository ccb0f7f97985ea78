package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase's short dynamic link: the short link made.
 */
public class ShortDynamicLink {
    private final Uri mShortLink;

    ShortDynamicLink(Uri shortLink) {
        mShortLink = shortLink;
    }

    public Uri getShortLink() {
        return mShortLink;
    }
}
