package com.lorranix.freeringtones;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * The host's part for the tests and the launcher: the content server stand-in behind the JVM's
 * HTTP proxy, media info for Robolectric's MediaPlayer, and the main looper run until a
 * condition holds.
 */
public final class AppHost {
    private static ContentServer server;

    private AppHost() {
    }

    public static synchronized ContentServer start() throws Exception {
        if (server == null) {
            server = ContentServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
        return server;
    }

    /** Runs the main looper (AsyncTasks and HTTP calls run on real threads) until done or 15 s. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
