package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * Stand-in for AppsFlyer's invite helper: a link generator with the SDK's dev key and one-link id.
 */
public class ShareInviteHelper {
    public static LinkGenerator generateInviteUrl(Context context) {
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        return new LinkGenerator(lib.getDevKey(), lib.getAppInviteOneLink());
    }
}
