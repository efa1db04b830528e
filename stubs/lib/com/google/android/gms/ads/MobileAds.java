package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google's mobile ads SDK entry point: nothing to set up, no network; hands out the
 * one rewarded video ad.
 */
public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Does nothing, where the SDK sets itself up here.
     */
    public static void initialize(Context context, String appId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
