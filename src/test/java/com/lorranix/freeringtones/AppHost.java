package com.lorranix.freeringtones;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * The host's part for the tests and the launcher: the content server stand-in behind the JVM's
 * HTTP proxy, media info for Robolectric's MediaPlayer, empty stores, a device clock in a zone
 * half an hour off whole hours, and the main looper run until a condition holds.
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
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
        clearStores();
        return server;
    }

    /** The stores are process-wide singletons that outlive a test: start each test empty. */
    private static void clearStores() {
        for (int type = 1; type <= 2; type++) {
            List<RingtonesInfo> favorites = FavoritesDao.getInstance().findByType(type);
            List<RingtonesInfo> downloads = DownloadDao.getInstance().findDownloadedByType(type);
            if (favorites != null) favorites.forEach(FavoritesDao.getInstance()::removeFavorite);
            if (downloads != null) downloads.forEach(DownloadDao.getInstance()::deleteDownload);
        }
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
