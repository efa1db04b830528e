/*
 * Prepares a wallpaper from an image file in the background and gives the caller either an Intent
 * to launch or a decoded bitmap. setWallpaper runs a WallpaperSetWorker on the shared thread pool.
 * Its background step tries buildWallpaperIntent and decodes a scaled bitmap only if that yields
 * null or throws. The intent and bitmap fields carry the outcome from the background step to
 * notifyResult on the main thread, which reports whichever one is set and logs an analytics event.
 */
package com.lorranix.freeringtones.wallpaper.set;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.imaging.BitmapScaler;
import com.lorranix.freeringtones.imaging.RomChecker;
import com.lorranix.freeringtones.imaging.WallpaperUriHelper;
import com.lorranix.freeringtones.util.LogUtil;

public class WallpaperSetTask {

    public static void setWallpaper(String filePath, WallpaperSetCallback callback) {
        WallpaperSetWorker worker = new WallpaperSetWorker(filePath, callback);
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class WallpaperSetWorker extends AsyncTask<String, Void, Boolean> {

        private WallpaperSetCallback callback;

        /**
         * Set in the background step and read in notifyResult; a non-null value takes precedence
         * over bitmap.
         */
        private Intent intent;

        /**
         * Only filled when no intent was obtained; it may stay null if decoding also fails, and
         * the callback then receives null.
         */
        private Bitmap bitmap;

        private String filePath;

        WallpaperSetWorker(String filePath, WallpaperSetCallback callback) {
            this.callback = callback;
            this.filePath = filePath;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return setInBackground(strings);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        protected Boolean setInBackground(String... strings) {
            try {
                intent = buildWallpaperIntent(RingtoneApplication.getAppContext(), filePath, "com.lorranix.freeringtones.fileprovider");
                // Without a wallpaper intent, the caller gets the decoded bitmap instead
                if(intent == null){
                    try {
                        bitmap = BitmapScaler.decodeScaledFile(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // An exception while building the intent leaves intent null, so the same bitmap
                // fallback runs here.
                e.printStackTrace();
                try {
                    bitmap = BitmapScaler.decodeScaledFile(filePath);
                }catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            // The returned flag is always false, and notifyResult does not branch on it; the
            // outcome travels through the intent and bitmap fields.
            return false;
        }

        protected void notifyResult(Boolean success) {
            super.onPostExecute(success);

            if (callback != null) {
                if(intent != null){
                    callback.onIntentReady(intent);
                }else{
                    callback.onBitmapReady(bitmap);
                }

                // The analytics event is logged for every delivered result, intent or bitmap, but
                // only when a callback is present.
                MobclickAgent.onEvent(RingtoneApplication.getAppContext(),"wallpaper_set_count");
            }
        }

        /**
         * Tries device-specific wallpaper screens in order: an explicit gallery wallpaper activity
         * when RomChecker.hasGalleryWallpaper() is true, else the theme manager screen when
         * RomChecker.isMiui() is true, else the platform crop-and-set intent on API 19 and up.
         * Returns null for a null context, an empty path or an empty authority.
         */
        public Intent buildWallpaperIntent(Context context, String path, String providerAuthority) {
            if (context == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(providerAuthority)) {
                return null;
            }
            if(LogUtil.enabled) {
                LogUtil.logError("wbb","path: " + path);
            }

            Uri contentUri = WallpaperUriHelper.getProviderUri(context, path, providerAuthority);
            if (RomChecker.hasGalleryWallpaper()) {
                try {
                    ComponentName cn = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.setComponent(cn);
                    return intent;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If building the explicit intent throws, it falls back to the platform
                    // crop-and-set intent where the API level allows it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            return WallpaperManager.getInstance(context.getApplicationContext()).getCropAndSetWallpaperIntent(WallpaperUriHelper.getFileUri(context.getApplicationContext(), path));
                        } catch (Exception exx){
                            exx.printStackTrace();
                        }
                    }
                }
            } else if (RomChecker.isMiui()) {
                try {
                    // Uses a vendor action and an explicit component; the same platform fallback
                    // applies if constructing it throws.
                    ComponentName cn = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
                    Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.setComponent(cn);
                    return intent;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            return WallpaperManager.getInstance(context.getApplicationContext()).getCropAndSetWallpaperIntent(WallpaperUriHelper.getFileUri(context.getApplicationContext(), path));
                        } catch (Exception exx){
                            exx.printStackTrace();
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    return WallpaperManager.getInstance(context.getApplicationContext()).getCropAndSetWallpaperIntent(WallpaperUriHelper.getFileUri(context.getApplicationContext(), path));
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // Reached below API 19 when neither device check matches, or when every option tried
            // threw; a null here sends the worker to the bitmap fallback.
            return null;
        }
    }
}
