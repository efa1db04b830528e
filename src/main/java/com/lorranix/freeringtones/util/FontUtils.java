/*
 * Creates a new Typeface on every call from the Roboto-Regular.ttf asset, using the application
 * context.
 */
package com.lorranix.freeringtones.util;

import android.graphics.Typeface;

import com.lorranix.freeringtones.RingtoneApplication;

public class FontUtils {

    public static Typeface loadDefaultTypeface(){
        return Typeface.createFromAsset(RingtoneApplication.getAppContext().getAssets(), "Roboto-Regular.ttf");

    }
}
