package com.shizhefei.view.indicator.slidebar;

import android.view.View;

/**
 * Stand-in for the shizhefei ScrollBar: a view drawn at the selected tab.
 */
public interface ScrollBar {

    enum Gravity {
        /**
         * The only value here; the library has more.
         */
        CENTENT_BACKGROUND
    }

    View getSlideView();
}
