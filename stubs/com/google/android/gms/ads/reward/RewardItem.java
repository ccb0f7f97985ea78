package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' legacy RewardItem (not the real SDK): the reward for a watched
 * video. The app reads nothing of it.
 */
public class RewardItem {
}
