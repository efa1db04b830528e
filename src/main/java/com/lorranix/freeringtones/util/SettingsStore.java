/*
 * Persists small app values, each in its own SharedPreferences file opened with
 * MODE_MULTI_PROCESS. Writes use apply(), which updates memory at once and writes to disk in the
 * background. Unset reads fall back to 0, to false, or to AppUtils.getLanguage2() for the
 * language.
 */
package com.lorranix.freeringtones.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorranix.freeringtones.RingtoneApplication;

public class SettingsStore {
    public static long getMidTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("midtime", Context.MODE_MULTI_PROCESS);
        return sp.getLong("mid_time", 0);
    }

    public static void setMidTime(Context context, long value) {
        SharedPreferences sp = context.getSharedPreferences("midtime", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("mid_time", value);
        editor.apply();
    }

    public static String getSwitchLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SWITCHL", Context.MODE_MULTI_PROCESS);
        // The default is computed again on each read until a language is stored.
        return sp.getString("switchl", AppUtils.getLanguage2());
    }

    public static void setSwitchLanguage(Context context, String language) {
        SharedPreferences sp = context.getSharedPreferences("SWITCHL", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("switchl", language);
        editor.apply();
    }

    /**
     * Returns 0 until saveVersionCode has run once.
     */
    public static int getOldVersionCode() {
        SharedPreferences sp = RingtoneApplication.getInstance().getSharedPreferences("OldVersionCode", Context.MODE_MULTI_PROCESS);
        return sp.getInt("OldVersionCode", 0);
    }

    /**
     * Stores the currently installed version code, as read through AppUtils.getVersionCode.
     */
    public static void saveVersionCode() {
        SharedPreferences sp = RingtoneApplication.getInstance().getSharedPreferences("OldVersionCode", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("OldVersionCode", AppUtils.getVersionCode(RingtoneApplication.getInstance()));
        editor.apply();
    }

    /**
     * One boolean per id in the ShowAdMobVideo file; pass the same string that was used with
     * markAdMobVideoShown.
     */
    public static boolean isAdMobVideoShown(String id) {
        SharedPreferences sp = RingtoneApplication.getInstance().getSharedPreferences("ShowAdMobVideo", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(id, false);
    }

    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public static void markAdMobVideoShown(String name) {
        SharedPreferences sp = RingtoneApplication.getInstance().getSharedPreferences("ShowAdMobVideo", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(name, true);
        editor.apply();
    }
}
