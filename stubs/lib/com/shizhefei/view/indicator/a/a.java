package com.shizhefei.view.indicator.a;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.b;

/**
 * Stand-in for the shizhefei text transition listener: colours a TextView tab between the
 * unselected and the selected colour.
 */
public class a implements b.e {

    private com.shizhefei.view.a.a gradient;

    public a a(int selectColor, int unSelectColor) {
        gradient = new com.shizhefei.view.a.a(unSelectColor, selectColor, 100);
        return this;
    }

    @Override
    public void a(View tabView, int position, float selectPercent) {
        if (gradient != null && tabView instanceof TextView) {
            ((TextView) tabView).setTextColor(gradient.a((int) (100 * selectPercent)));
        }
    }
}
