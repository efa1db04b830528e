/*
 * Loads an image URL into an ImageView through ImageLoader, showing R.drawable.image_loading until
 * the image arrives.
 */
package com.lorranix.freeringtones.util;

import android.app.Activity;
import android.os.Build;
import android.widget.ImageView;

import com.lorranix.freeringtones.R;

public class ImageDisplay {
    public static void loadImage(final Activity activity, String url, ImageView imageView) {
        // Activity.isDestroyed exists only from API 17, so only there can a null or destroyed
        // activity be skipped. Older versions attempt the load and print any exception instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity != null && !activity.isDestroyed()){
                com.lorranix.freeringtones.ImageLoader.with(activity).load(url)
                        .placeholder(R.drawable.image_loading)
                        .into(imageView);
            }
        } else {
            try {
                com.lorranix.freeringtones.ImageLoader.with(activity).load(url)
                        .placeholder(R.drawable.image_loading)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
