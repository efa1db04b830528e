/*
 * logError always logs; callers check enabled, which is false by default, before calling it.
 */
package com.lorranix.freeringtones.util;

import android.util.Log;

public class LogUtil {
    public static boolean enabled = false;

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
