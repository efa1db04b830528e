package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.utils.ColorGradient;

/**
 * Stand-in for the shizhefei text transition listener: colours a TextView tab between the
 * unselected and the selected colour.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private ColorGradient gradient;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        gradient = new ColorGradient(unSelectColor, selectColor, 100);
        return this;
    }

    @Override
    public void onTransition(View tabView, int position, float selectPercent) {
        // Tabs that are not TextViews are skipped; the library reaches them through an overridable
        // getTextView.
        if (gradient != null && tabView instanceof TextView) {
            ((TextView) tabView).setTextColor(gradient.getColor((int) (100 * selectPercent)));
        }
    }
}
