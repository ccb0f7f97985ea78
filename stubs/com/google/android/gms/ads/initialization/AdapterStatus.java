package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' AdapterStatus (not the real SDK): how a mediation adapter
 * started.
 */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
