package com.ironsource.mediationsdk;

/**
 * Stand-in for IronSource's ISBannerSize (not the real SDK): only the smart size the app asks for.
 */
public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();

    private ISBannerSize() {
    }
}
