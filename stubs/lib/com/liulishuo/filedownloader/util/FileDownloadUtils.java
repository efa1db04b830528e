package com.liulishuo.filedownloader.util;

/**
 * Stand-in for the FileDownloader library's utils: a download's id from its url and path.
 */
public class FileDownloadUtils {

    public static int generateId(String url, String path) {
        return (url + "\n" + path).hashCode();
    }
}
