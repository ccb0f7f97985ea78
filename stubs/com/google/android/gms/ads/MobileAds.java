package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;

/**
 * Stand-in for Google Mobile Ads' MobileAds (not the real SDK). Initialization answers on the
 * main looper with no mediation adapters, since AdMob serves every ad here itself.
 */
public class MobileAds {
    private static RequestConfiguration sRequestConfiguration;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(
                        new InitializationStatus(new HashMap<String, AdapterStatus>()));
            }
        });
    }

    /**
     * Replaces the global configuration.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
