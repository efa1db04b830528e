package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the shizhefei layout bar: a layout drawn behind the selected tab.
 */
public class LayoutBar implements ScrollBar {

    private final View view;

    /**
     * The gravity is ignored; the library positions the bar by it.
     */
    public LayoutBar(Context context, int layoutId, ScrollBar.Gravity gravity) {
        view = LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override
    public View getSlideView() {
        return view;
    }
}
