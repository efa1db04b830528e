/*
 * Wraps one rewarded-video ad from Google Mobile Ads and passes its load and completion events on
 * to listeners that callers supply. The singleton creates the ad object and attaches its event
 * listener when it is constructed. showAd either reports readiness at once or requests a load, and
 * the load callback reports readiness later. showRewardVideo plays an ad that is already loaded
 * and records who is told when playback completes. Each call replaces the single stored listener
 * of its kind, so only the most recent caller hears later events.
 */
package com.lorranix.freeringtones.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.util.LogUtil;

public class RewardedAdManager {

    /**
     * Set once in loadAd and then reused for every later load request and show.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Read when the completion event fires, not when it is registered, so whichever listener
     * showRewardVideo stored last receives the reward.
     */
    private RewardListener rewardListener;
    /**
     * Overwritten by every showAd call, so a caller still waiting for a load is dropped if another
     * caller asks first.
     */
    private AdLoadedListener loadedListener;

    public static RewardedAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that the only instance is the one SingletonHolder creates.
     */
    private RewardedAdManager() {
        loadAd();
    }

    /**
     * Despite its name, this makes no ad request; it only fetches the shared ad object and
     * attaches callbacks. Actual requests are made in showAd.
     */
    private void loadAd() {

        rewardedAd = MobileAds.getRewardedVideoAdInstance(RingtoneApplication.getAppContext());
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoAdLoaded");
                }

                if (loadedListener != null) {
                    loadedListener.onAdReady();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoAdClosed");
                }

            }

            @Override
            public void onRewardedVideoStarted() {
            }

            // Only logged, so a caller waiting in showAd gets no callback when a load fails.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoAdFailedToLoad: " + i);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            // The reward is granted when playback completes, while onRewarded below is left empty.
            @Override
            public void onRewardedVideoCompleted() {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoCompleted");
                }

                if (rewardListener != null) {
                    rewardListener.onRewardEarned();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }
        });
    }

    /**
     * The listener is stored before any request so the load callback above can reach it. If
     * rewardedAd.isLoaded() is true, it is told at once. Otherwise a request is made and onAdReady
     * arrives later.
     */
    public void showAd(AdLoadedListener listener) {
        loadedListener = listener;
        if (rewardedAd.isLoaded()) {

            if (listener != null) {
                listener.onAdReady();
            }
        } else {
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing visible unless rewardedAd.isLoaded() is true, yet the listener is still stored
     * for later callbacks.
     */
    public void showRewardVideo(RewardListener listener) {
        // Stored before the loaded check, so it is kept even when nothing is shown.
        rewardListener = listener;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    public interface RewardListener {
        void onRewardEarned();
    }

    public interface AdLoadedListener {
        void onAdReady();
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class SingletonHolder {
        private static RewardedAdManager INSTANCE = new RewardedAdManager();
    }

}
