package com.liulishuo.filedownloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the FileDownloader library: creates download tasks and pauses running ones by id.
 */
public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    final Map<Integer, BaseDownloadTask> running = new ConcurrentHashMap<>();

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    /**
     * Pauses the running download with this id; the listener then hears paused.
     */
    public void pause(int id) {
        BaseDownloadTask task = running.get(id);
        if (task != null) {
            task.pause();
        }
    }
}
