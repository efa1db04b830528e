package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Stand-in for the shizhefei FixedIndicatorView: a row of equal-width tab views, one per page,
 * with the scroll bar drawn behind the selected one.
 */
public class FixedIndicatorView extends LinearLayout {

    private Indicator.OnTransitionListener transitionListener;
    private ScrollBar scrollBar;
    private int selected;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTransitionListener(Indicator.OnTransitionListener listener) {
        transitionListener = listener;
    }

    public void setScrollBar(ScrollBar bar) {
        scrollBar = bar;
    }

    void addTab(View tab, View.OnClickListener onClick) {
        tab.setOnClickListener(onClick);
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            if (transitionListener != null) {
                // The percent is only ever 0 or 1 and the bar jumps to the new tab; the library
                // also reports fractions and slides the bar while a page is dragged.
                transitionListener.onTransition(getChildAt(i), i, i == position ? 1f : 0f);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View tab = getChildAt(selected);
        if (scrollBar != null && tab != null) {
            View bar = scrollBar.getSlideView();
            bar.measure(MeasureSpec.makeMeasureSpec(tab.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tab.getHeight(), MeasureSpec.EXACTLY));
            bar.layout(0, 0, tab.getWidth(), tab.getHeight());
            canvas.save();
            canvas.translate(tab.getLeft(), tab.getTop());
            bar.draw(canvas);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }
}
