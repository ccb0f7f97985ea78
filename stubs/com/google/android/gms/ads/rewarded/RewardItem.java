package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (not the real SDK): the reward for a watched ad. The
 * app reads nothing of it.
 */
public class RewardItem {
}
