/*
 * The log switches do nothing and initialization ignores the key and secret; events only reach
 * LOGGED and logcat.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GameAnalytics: keeps and logs the design and business events it is given.
 */
public class GameAnalytics {
    public static final List<String> LOGGED = new ArrayList<>();

    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String gameSecret) {
        Log.d("GameAnalytics", "initialized");
    }

    public static void addDesignEventWithEventId(String eventId) {
        log(eventId);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
        log("business:" + itemId + ":" + amount + " " + currency);
    }

    private static void log(String event) {
        LOGGED.add(event);
        Log.d("GameAnalytics", "event: " + event);
    }
}
