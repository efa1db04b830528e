package com.android.boom;

import android.content.Context;

/**
 * Stand-in for the app's protection library: nothing to set up.
 */
public class Boom {

    public static void init(Context context) {
    }
}
