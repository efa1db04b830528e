/*
 * Decodes an image file into a Bitmap that is shrunk toward the screen size. decodeScaledFile
 * decodes the file at full size and hands the result to compressAndScale. That method re-encodes
 * the image as JPEG, reads only its dimensions, chooses a whole-number subsample factor from the
 * display size, and decodes the JPEG bytes again at that factor. On any exception the bitmap
 * passed in is returned unchanged.
 */
package com.lorranix.freeringtones.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapScaler {

    public static Bitmap decodeScaledFile(String filePath) {
        Bitmap bitmapImage = BitmapFactory.decodeFile(filePath);

        return compressAndScale(bitmapImage);
    }

    /**
     * Example: a 4000x3000 landscape image on a 1080x1920 display gives rate = (int)(4000/1080) =
     * 3. BitmapFactory may round inSampleSize down to a power of two, giving 2.
     */
    private static Bitmap compressAndScale(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            // Integer division gives whole kilobytes, so the size is compared in KB against 1024.
            int size = bytes.length / 1024;

            // Re-encode at lower quality when the JPEG exceeds 1 MB
            if (size > 1024) {
                // Without this reset, the second compress would append to the first JPEG instead
                // of replacing it.
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(isBm, null, newOpts);

            // Cleared so that the final decode returns real pixels.
            newOpts.inJustDecodeBounds = false;
            int imageWidth = newOpts.outWidth;
            int imageHeight = newOpts.outHeight;

            // These 480x800 values are used only when no WindowManager is available.
            float ww = 480f, hh = 800f;
            WindowManager windowManager = (WindowManager) RingtoneApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                ww = displayMetrics.widthPixels;
                hh = displayMetrics.heightPixels;
            }
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "ww: " + ww);
                LogUtil.logError("wbb", "hh: " + hh);
            }

            int rate = 1;
            // A square image matches neither branch, so its rate stays 1 and it is decoded at full
            // size.
            if (imageWidth > imageHeight && imageWidth > ww) {
                rate = (int) (newOpts.outWidth / ww);
            } else if (imageWidth < imageHeight && imageHeight > hh) {
                rate = (int) (newOpts.outHeight / hh);
            }
            // Keeps the factor at least 1, which inSampleSize treats as no scaling.
            if (rate <= 0)
                rate = 1;
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "缩放比例: " + rate);
            }
            newOpts.inSampleSize = rate;

            // A fresh stream is needed because the bounds decode has already consumed isBm.
            ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();

            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "失败： " + e.getMessage());
            }

            return bitmap;
        }
    }
}
