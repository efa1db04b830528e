/*
 * Converts dp to pixels for the current screen.
 */
package com.lorranix.freeringtones.util;

import android.content.Context;

public class DensityUtils {
    /**
     * Converts dp to whole pixels for the context's screen density, rounded to nearest.
     */
    public static int dpToPx(Context context, float dp) {
        // At density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which the cast cuts to 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
