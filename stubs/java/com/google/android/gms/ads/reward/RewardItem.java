package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads reward (an ad service, not rebuilt).
 */
public interface RewardItem {
}
