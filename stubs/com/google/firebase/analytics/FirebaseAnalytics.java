/*
 * logEvent drops its params bundle and sends nothing; event names only go to LOGGED and logcat.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: keeps and logs the events it is given.
 */
public class FirebaseAnalytics {
    public static final List<String> LOGGED = new ArrayList<>();
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED.add(name);
        Log.d("FirebaseAnalytics", "event: " + name);
    }
}
