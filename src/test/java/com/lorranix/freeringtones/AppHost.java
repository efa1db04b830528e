/*
 * Test setup shared by the tests and the launcher. start launches the local ContentServer once and
 * points the JVM's HTTP proxy at it, then on every call resets the time zone, the media info, both
 * stores and the download service binding. idleUntil is how the tests wait for work that runs on
 * real threads while Robolectric's main looper stands still.
 */
package com.lorranix.freeringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * The host's part for the tests and the launcher: the content server stand-in behind the JVM's
 * HTTP proxy, media info for Robolectric's MediaPlayer, the download library's service bound in
 * process, empty stores, a device clock in a zone half an hour off whole hours, and the main looper
 * run until a condition holds.
 */
public final class AppHost {
    private static ContentServer server;
    private static IBinder downloadService;

    private AppHost() {
    }

    /**
     * Meant to be called again and again: the server starts only once per JVM, but the proxy,
     * zone, stores and binding are set anew on each call. That is how a test undoes a proxy it
     * pointed elsewhere.
     */
    public static synchronized ContentServer start() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which getPort reads back for the proxy
            // settings.
            server = ContentServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Every media source reports a length of 3000 ms and a preparation delay of 200 ms, so a
        // playing ringtone shows 00:03 as its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
        clearStores();
        bindDownloadService();
        return server;
    }

    /** The stores are process-wide singletons that outlive a test: start each test empty. */
    private static void clearStores() {
        // Only types 1 and 2 are stored; null results are skipped.
        for (int type = 1; type <= 2; type++) {
            List<RingtonesInfo> favorites = FavoritesDao.getInstance().findByType(type);
            List<RingtonesInfo> downloads = DownloadDao.getInstance().findDownloadedByType(type);
            if (favorites != null) favorites.forEach(FavoritesDao.getInstance()::removeFavorite);
            if (downloads != null) downloads.forEach(DownloadDao.getInstance()::deleteDownload);
        }
    }

    /**
     * The download library's service, bound in this process as a device binds it in its own. Made
     * once: the library's client side, as a process-wide singleton, stays bound to it.
     */
    private static void bindDownloadService() {
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                    .create().get().onBind(new Intent());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Registered again on every start, because each test gets a new application while the
        // binder stays in the static field.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
    }

    /**
     * Runs the main looper, its clock moving on as real time does (AsyncTasks, HTTP calls and
     * downloads run on real threads), until done or 15 s.
     */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked after each 20 ms of looper time, followed by a 20 ms real
        // sleep, so roughly every 40 ms until 15000 ms have passed. The method then returns false
        // for the caller to assert on.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
