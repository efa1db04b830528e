package com.shizhefei.view.indicator;

import android.view.View;

/**
 * Stand-in for the shizhefei Indicator types; only the transition listener is used.
 */
public interface Indicator {

    /** Told of each tab view with how selected it is (1 selected, 0 not). */
    interface OnTransitionListener {
        void onTransition(View tabView, int position, float selectPercent);
    }
}
