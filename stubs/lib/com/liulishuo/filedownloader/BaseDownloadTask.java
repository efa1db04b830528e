package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the FileDownloader library's task: an HTTP GET (okhttp3, the client of OkHttpUtils)
 * written to the path on a background thread, retried on failure, told to the listener on the
 * main thread.
 */
public class BaseDownloadTask {

    private final String url;
    private String path;
    private final SparseArray<Object> tags = new SparseArray<>();
    private FileDownloadListener listener;
    private int retryTimes;
    private volatile boolean paused;
    private volatile Call call;
    private int soFar;
    private int total;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    /** Sets the target file path. */
    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setTag(int key, Object tag) {
        tags.put(key, tag);
        return this;
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Sets how many times a failed download is tried again. */
    public BaseDownloadTask setAutoRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    /** The target file path. */
    public String getTargetFilePath() {
        return path;
    }

    /** Starts the download and returns its id. */
    public int start() {
        final int id = FileDownloadUtils.generateId(url, path);
        if (FileDownloader.getImpl().running.containsKey(id)) {
            post(3, null);
            return id;
        }
        FileDownloader.getImpl().running.put(id, this);
        post(0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                for (int attempt = 0; attempt <= retryTimes && !paused; attempt++) {
                    try {
                        download();
                        failure = null;
                        break;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                FileDownloader.getImpl().running.remove(id);
                post(paused ? 2 : failure != null ? 5 : 4, failure);
            }
        }).start();
        return id;
    }

    void pause() {
        paused = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private void download() throws IOException {
        File target = new File(path);
        File temp = new File(path + ".temp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        call = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            soFar = 0;
            total = (int) response.body().contentLength();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    post(1, null);
                }
            }
        }
        if (paused) {
            return;
        }
        if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    /** 0 pending, 1 progress, 2 paused, 3 warn, 4 completed, 5 error */
    private void post(final int event, final Throwable e) {
        final int so = soFar;
        final int all = total;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case 0: listener.pending(BaseDownloadTask.this, so, all); break;
                    case 1: listener.progress(BaseDownloadTask.this, so, all); break;
                    case 2: listener.paused(BaseDownloadTask.this, so, all); break;
                    case 3: listener.warn(BaseDownloadTask.this); break;
                    case 4: listener.completed(BaseDownloadTask.this); break;
                    default: listener.error(BaseDownloadTask.this, e); break;
                }
            }
        });
    }
}
