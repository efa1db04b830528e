package com.liulishuo.filedownloader;

/**
 * Stand-in for the FileDownloader library's listener. Every callback arrives on the main thread.
 */
public abstract class FileDownloadListener {

    /** the task was started */
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** the file is at task.getTargetFilePath() */
    protected abstract void completed(BaseDownloadTask task);

    /** a download with the same id is already running */
    protected abstract void warn(BaseDownloadTask task);

    protected abstract void error(BaseDownloadTask task, Throwable e);
}
