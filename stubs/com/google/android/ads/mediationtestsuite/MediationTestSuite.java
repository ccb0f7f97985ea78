package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google's mediation test suite (not the real library). The suite's own screens are
 * not part of this build, so launching only logs that it was asked for.
 */
public class MediationTestSuite {
    private static AdRequest sAdRequest;

    public static void setAdRequest(AdRequest adRequest) {
        sAdRequest = adRequest;
    }

    public static void launch(Context context) {
        Log.i("MediationTestSuite", "launch requested (" + (sAdRequest != null ? "with" : "without")
                + " an ad request)");
    }
}
