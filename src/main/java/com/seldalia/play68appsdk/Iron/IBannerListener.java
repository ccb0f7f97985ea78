/*
 * Forwards IronSource banner events to an IronSourceManager under a callback name that defaults to
 * "banner" and can be replaced with setCbName. Only load, load failure and click are reported;
 * screen presentation, dismissal and leaving the app are ignored.
 */
package com.seldalia.play68appsdk.Iron;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.seldalia.play68appsdk.IronSourceManager;
import com.seldalia.play68appsdk.Lib.Util;

public class IBannerListener implements BannerListener {

    public static String name = "banner";

    private IronSourceManager mIronSourceManager;
    private String cbName = name;

    public IBannerListener(IronSourceManager am) {
        mIronSourceManager = am;
    }

    public void setCbName(String cbName) {
        this.cbName = cbName;
    }

    @Override
    public void onBannerAdLoaded() {
        mIronSourceManager.onLoaded(cbName);
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        // The numeric IronSource error code goes to the manager, while the message text only goes
        // to the log.
        mIronSourceManager.onError(cbName, ironSourceError.getErrorCode());
        Util.log(ironSourceError.getErrorMessage());
    }

    @Override
    public void onBannerAdClicked() {
        mIronSourceManager.onClicked(cbName);
    }

    @Override
    public void onBannerAdScreenPresented() {

    }

    @Override
    public void onBannerAdScreenDismissed() {

    }

    @Override
    public void onBannerAdLeftApplication() {

    }
}
