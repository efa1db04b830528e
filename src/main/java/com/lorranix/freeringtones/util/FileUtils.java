/*
 * Builds the wallpaper folder path inside the shared Pictures directory without creating the
 * folder. Also deletes files, returning false when the file is missing or the deletion fails.
 */
package com.lorranix.freeringtones.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String getWallpaperDirectory(){
        File picDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File myDir = new File(picDir, "Free Ringtones Wallpaper");
        return myDir.getPath();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
