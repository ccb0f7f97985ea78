package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ResponseInfo (not the real SDK): what served a loaded ad. Every
 * ad here is served by AdMob itself, so it names AdMob's own adapter.
 */
public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
