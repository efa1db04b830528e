/*
 * Animates a tab's text as an indicator transitions. The text color is blended by the transition
 * offset through a 100-step ColorGradient, and the text size is interpolated only when positive
 * sizes are set.
 */
package com.lorranix.freeringtones.tab2;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.utils.ColorGradient;
import com.lorranix.freeringtones.R;

public class TabTextAnimator implements Indicator.OnTransitionListener {
    private ColorGradient colorEvaluator;
    private float fromSize = -1;
    private float baseSize = -1;
    private float sizeDelta = -1;
    private boolean usePixels = false;

    /**
     * Replaces any earlier gradient and returns this so calls can be chained.
     */
    public final TabTextAnimator setColors(int fromColor, int toColor) {
        this.colorEvaluator = new ColorGradient(toColor, fromColor, 100);
        return this;
    }

    @Override
    public void onTransition(View viewtop, int preSelect, float positionOffset) {
        // findTabView is a hook for subclasses to map the given view to the one holding R.id.text;
        // the base version returns it unchanged.
        viewtop = findTabView(viewtop, preSelect);
        if (viewtop == null) {
            return;
        }
        TextView textView = viewtop.findViewById(R.id.text);
        if (colorEvaluator != null) {
            // positionOffset is scaled to a gradient step, e.g. 0.37 gives step 37; the int cast
            // truncates.
            textView.setTextColor(colorEvaluator.getColor((int) (100 * positionOffset)));
        }
        if (baseSize > 0 && fromSize > 0) {
            if (usePixels) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (baseSize + sizeDelta * positionOffset));
            } else {
                textView.setTextSize(baseSize + sizeDelta * positionOffset);
            }
        }
    }

    public View findTabView(View viewtop, int preSelect) {
        return viewtop;
    }
}
