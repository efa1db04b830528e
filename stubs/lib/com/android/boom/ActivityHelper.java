package com.android.boom;

import android.app.Activity;

/**
 * Stand-in for the app's protection library: nothing to prepare.
 */
public class ActivityHelper {

    public static void prepare(Activity activity) {
    }
}
