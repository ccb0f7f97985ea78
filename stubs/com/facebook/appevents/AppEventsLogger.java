/*
 * Events only go to the static LOGGED list and logcat, never to Facebook.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's AppEventsLogger: keeps ("name" or "name=value") and logs each event.
 */
public class AppEventsLogger {
    public static final List<String> LOGGED = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED.add(eventName);
        Log.d("AppEventsLogger", "event: " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        LOGGED.add(eventName + "=" + valueToSum);
        Log.d("AppEventsLogger", "event: " + eventName + "=" + valueToSum);
    }
}
