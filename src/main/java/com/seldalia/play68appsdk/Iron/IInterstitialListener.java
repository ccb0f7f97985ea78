/*
 * Forwards IronSource interstitial events to an IronSourceManager under a callback name that
 * defaults to "interstitial" and can be changed with setCbName. Ready maps to loaded. Load
 * failures and show failures both map to onError with the IronSource error code, and the message
 * is logged as an error.
 */
package com.seldalia.play68appsdk.Iron;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.seldalia.play68appsdk.IronSourceManager;
import com.seldalia.play68appsdk.Lib.Util;

public class IInterstitialListener implements InterstitialListener {

    public static String name = "interstitial";

    private IronSourceManager mIronSourceManager;
    private String cbName = name;

    public IInterstitialListener(IronSourceManager am) {
        mIronSourceManager = am;
    }

    /**
     * Events that arrive after this call are reported under the new name.
     */
    public void setCbName(String cbName) {
        this.cbName = cbName;
    }

    @Override
    public void onInterstitialAdReady() {
        mIronSourceManager.onLoaded(cbName);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        mIronSourceManager.onError(cbName, ironSourceError.getErrorCode());
        Util.error("Iron Source interstitial" + ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened() {
        mIronSourceManager.onOpened(cbName);
    }

    @Override
    public void onInterstitialAdClosed() {
        // A close is reported as closed and then displayed; the show-succeeded event is not used
        // for the display report.
        mIronSourceManager.onClosed(cbName);
        mIronSourceManager.onDisplayed(cbName);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        mIronSourceManager.onError(cbName, ironSourceError.getErrorCode());
        Util.error(ironSourceError.getErrorMessage());
    }

    @Override
    public void onInterstitialAdClicked() {
        mIronSourceManager.onClicked(cbName);

    }
}
