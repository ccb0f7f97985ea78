package com.android.installreferrer.api;

/**
 * Stand-in for the Play Install Referrer library's answer: the referrer string.
 */
public class ReferrerDetails {
    private final String mInstallReferrer;

    ReferrerDetails(String installReferrer) {
        mInstallReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return mInstallReferrer;
    }
}
