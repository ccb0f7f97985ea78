package com.appsflyer;

/**
 * Stand-in for AppsFlyer's purchase validator listener: told whether a purchase validated.
 */
public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
