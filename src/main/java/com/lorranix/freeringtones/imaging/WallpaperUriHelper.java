/*
 * Turns a file path into a Uri: either a content uri served through a FileProvider, or a plain
 * file uri.
 */
package com.lorranix.freeringtones.imaging;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class WallpaperUriHelper {
    /**
     * content:// uri of the file, served by the FileProvider with the given authority.
     */
    public static Uri getProviderUri(Context context, String path, String authority) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority.
        return FileProvider.getUriForFile(context, authority, new File(path));
    }

    public static Uri getFileUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
