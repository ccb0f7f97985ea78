package com.google.firebase.dynamiclinks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Dynamic Links: makes short links under a domain prefix and keeps the long
 * link each one maps back to (resolve).
 */
public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks sInstance;
    private static final Map<String, String> sLinks = new HashMap<String, String>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The long link that a short link made here maps back to, or null. */
    public static synchronized String resolve(String shortLink) {
        return sLinks.get(shortLink);
    }

    static synchronized String shorten(String prefix, String longLink) {
        String shortLink = prefix + "/" + Integer.toString(sLinks.size() + 1, 36);
        sLinks.put(shortLink, longLink);
        return shortLink;
    }
}
