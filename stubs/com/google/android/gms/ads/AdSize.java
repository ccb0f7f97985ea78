package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (not the real SDK): only the smart banner size the app
 * asks for.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
