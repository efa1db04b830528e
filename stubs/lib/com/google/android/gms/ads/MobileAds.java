package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's mobile ads SDK entry point: nothing to set up, no network.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
