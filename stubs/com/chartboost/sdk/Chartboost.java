package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK (not the real SDK). No Chartboost ad is ever on screen here, so
 * the back key is never taken.
 */
public class Chartboost {

    /**
     * True when an ad on screen took the back key.
     */
    public static boolean onBackPressed() {
        return false;
    }
}
