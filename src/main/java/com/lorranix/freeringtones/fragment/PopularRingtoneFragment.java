/*
 * Builds a swipeable two-level screen whose tabs and pages come from RingtoneWallpaperTabAdapter,
 * using the child fragment manager so the page fragments belong to this fragment. A
 * FixedIndicatorView paired with the ViewPager through IndicatorViewPager keeps the highlighted
 * tab and the visible page in step, drawing the highlight from tab_indicator_popular.
 */
package com.lorranix.freeringtones.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.tab.RingtoneWallpaperTabAdapter;

public class PopularRingtoneFragment extends LazyFragment {

    private MainActivity mainActivity;

    private FixedIndicatorView indicator;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_popular);

        indicator = (FixedIndicatorView) findViewById(R.id.ringtone_indicator);
        viewPager = (ViewPager) findViewById(R.id.ringtone_viewpager);
        // CENTENT_BACKGROUND places the inflated bar layout behind the centre of the selected tab.
        LayoutBar slideBar = new LayoutBar(mainActivity, R.layout.tab_indicator_popular, ScrollBar.Gravity.CENTENT_BACKGROUND);
        indicator.setScrollBar(slideBar);

        int selectColor = ContextCompat.getColor(mainActivity, R.color.white);
        int unSelectColor = ContextCompat.getColor(mainActivity, R.color.colorb3ffffff);
        // Selected tab text is drawn in white and the others in colorb3ffffff, with the colour
        // blended as a swipe progresses.
        OnTransitionTextListener transitionListener = new OnTransitionTextListener().setColor(selectColor, unSelectColor);
        indicator.setOnTransitionListener(transitionListener);

        // Up to two neighbouring pages on each side stay in memory, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // getActivity() here returns the same host that onAttach stored in mainActivity.
        RingtoneWallpaperTabAdapter tabAdapter = new RingtoneWallpaperTabAdapter(getActivity(), getChildFragmentManager());
        indicatorViewPager.setAdapter(tabAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a MainActivity host, and onAttach runs before the lazy view creation
        // that reads mainActivity.
        mainActivity = (MainActivity) context;
    }
}
