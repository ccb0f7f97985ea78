package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK (not the real SDK). AppLovin only serves through AdMob's
 * mediation, which is not reached here, so starting it does nothing.
 */
public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
