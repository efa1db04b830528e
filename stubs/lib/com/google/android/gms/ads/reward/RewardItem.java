package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google's reward item, handed to the rewarded callback.
 */
public interface RewardItem {
}
