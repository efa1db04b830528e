/*
 * Gets either a wallpaper-setting Intent to launch or, when none could be built, a decoded Bitmap.
 */
package com.lorranix.freeringtones.wallpaper.set;

import android.content.Intent;
import android.graphics.Bitmap;

public interface WallpaperSetCallback {
    void onIntentReady(Intent intent);
    void onBitmapReady(Bitmap bitmap);
}
