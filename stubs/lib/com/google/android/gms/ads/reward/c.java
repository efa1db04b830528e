package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's rewarded video ad, with no network: loading succeeds (loaded is told on
 * the main thread), and showing plays through at once: opened, started, completed, rewarded,
 * closed. It is then no longer loaded.
 */
public class c {

    private d listener;
    private boolean loaded;

    public void a(d listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean a() {
        return loaded;
    }

    /** Loads an ad for the unit. */
    public void a(String adUnitId, com.google.android.gms.ads.c request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** Shows the loaded ad. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b();
                    listener.c();
                    listener.f();
                    listener.a(new b() {
                    });
                    listener.d();
                }
            }
        });
    }
}
