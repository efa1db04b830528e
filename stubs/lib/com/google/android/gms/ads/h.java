package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.c;

/**
 * Stand-in for Google's mobile ads SDK: hands out the one rewarded video ad.
 */
public class h {

    private static c instance;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }
}
