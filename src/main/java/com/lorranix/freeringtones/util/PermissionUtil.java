/*
 * Storage and system-settings permission helpers. They request read and write external storage
 * together, check that both are held, and open or check the write-settings grant on API 23 and
 * later.
 */
package com.lorranix.freeringtones.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.lib.permission.PermissionCallback;
import com.lib.permission.PermissionRequest;

import java.util.List;

public class PermissionUtil {

    /**
     * With a null activity nothing is requested and the callback never runs; otherwise results are
     * forwarded to listener unchanged.
     */
    public static void requestStoragePermissions(final Activity activity, final PermissionCallback listener) {
        if (activity != null) {
            PermissionRequest.with(activity).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> list, boolean all) {
                            if (LogUtil.enabled){
                                LogUtil.logError("wbb","granted:"+list.toString());
                            }
                            listener.onGranted(list, all);
                        }

                        @Override
                        public void onDenied(List<String> list, boolean never) {
                            listener.onDenied(list, never);
                        }

                    });
        }
    }

    /**
     * True only when both read and write storage are granted.
     */
    public static boolean hasStoragePermissions(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * If the check throws, this returns true before API 23, when runtime permissions don't exist,
     * and false on newer versions.
     */
    private static boolean hasPermission(Context context, String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        }
    }

    /**
     * Opens the system page where the user grants this package the write-settings permission.
     * Below API 23, where that page action doesn't exist, it does nothing.
     */
    public static void openWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Settings.System.canWrite doesn't exist below API 23, so true is returned there.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }
}
