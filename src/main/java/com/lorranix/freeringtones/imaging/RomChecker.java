/*
 * Static probes of the device; each one answers false when its check throws.
 */
package com.lorranix.freeringtones.imaging;

import android.content.ComponentName;
import android.text.TextUtils;

import com.lorranix.freeringtones.RingtoneApplication;

/**
 * Tells which wallpaper screen the device offers.
 */
public class RomChecker {

    /**
     * True when the gallery3d wallpaper activity is installed.
     */
    public static boolean hasGalleryWallpaper() {
        try {
            // getActivityInfo throws NameNotFoundException when the component is absent, and the
            // catch turns that into false. This relies on RingtoneApplication.onCreate having
            // already set the app context.
            RingtoneApplication.getAppContext().getPackageManager().getActivityInfo(
                    new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper"), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True on MIUI, which sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiui() {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection. Its get
            // returns an empty string for a property that is not set, which gives false.
            Class<?> c = Class.forName("android.os.SystemProperties");
            String name = (String) c.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}
