package com.lorranix.freeringtones.ads;

import com.google.android.gms.ads.h;
import com.google.android.gms.ads.reward.d;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.util.LogUtil;

/**
 * Process-wide singleton. The holder class delays construction until getInstance is first called.
 * Constructing it registers the ad callbacks but requests no ad.
 */
public class RewardedAdManager {

    private com.google.android.gms.ads.reward.c rewardedAd;
    /**
     * Only the most recent listener is kept, and each showAd or showRewardVideo call replaces it.
     */
    private RewardListener rewardListener;
    private AdLoadedListener loadedListener;

    public static RewardedAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RewardedAdManager() {
        loadAd();
    }

    private void loadAd() {

        rewardedAd = h.a(RingtoneApplication.a());
        rewardedAd.a(new d() {

            @Override
            public void b() {
            }

            @Override
            public void a() {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoAdLoaded");
                }

                // Reads the field when the callback fires, so it reaches whichever listener showAd
                // stored last.
                if (loadedListener != null) {
                    loadedListener.onAdReady();
                }
            }

            @Override
            public void d() {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoAdClosed");
                }

            }

            @Override
            public void c() {
            }

            @Override
            public void a(int i) {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoAdFailedToLoad: " + i);
                }
            }

            @Override
            public void e() {
            }

            @Override
            public void f() {
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "onRewardedVideoCompleted");
                }

                if (rewardListener != null) {
                    rewardListener.onRewardEarned();
                }
            }

            @Override
            public void a(com.google.android.gms.ads.reward.b rewardItem) {
            }
        });
    }

    /**
     * The listener is stored before any request so the load callback above can reach it. If
     * rewardedAd.a() is true, it is told at once. Otherwise a request is made and onAdReady
     * arrives later.
     */
    public void showAd(AdLoadedListener listener) {
        loadedListener = listener;
        if (rewardedAd.a()) {

            if (listener != null) {
                listener.onAdReady();
            }
        } else {
            rewardedAd.a("ca-app-pub-0000000000000000/0000000000",
                    new com.google.android.gms.ads.c.a().a());
        }
    }

    /**
     * Does nothing visible unless rewardedAd.a() is true, yet the listener is still stored for
     * later callbacks.
     */
    public void showRewardVideo(RewardListener listener) {
        rewardListener = listener;
        if (rewardedAd.a()) {
            rewardedAd.b();
        }
    }

    public interface RewardListener {
        void onRewardEarned();
    }

    public interface AdLoadedListener {
        void onAdReady();
    }

    private static class SingletonHolder {
        private static RewardedAdManager INSTANCE = new RewardedAdManager();
    }

}
