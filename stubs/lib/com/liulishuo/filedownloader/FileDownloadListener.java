package com.liulishuo.filedownloader;

/**
 * Stand-in for the FileDownloader library's listener. Every callback arrives on the main thread.
 */
public abstract class FileDownloadListener {

    /** pending: the task was started */
    protected abstract void a(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** progress */
    protected abstract void b(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** paused */
    protected abstract void c(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** completed: the file is at task.i() */
    protected abstract void c(BaseDownloadTask task);

    /** warn: a download with the same id is already running */
    protected abstract void d(BaseDownloadTask task);

    protected abstract void error(BaseDownloadTask task, Throwable e);
}
