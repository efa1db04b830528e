/*
 * Two-tab pager adapter whose labels come from string resources. Page 0 yields
 * PopularRingtoneFragment and any other page yields PagedRingtoneFragment, and tab and page
 * requests are logged when LogUtil.enabled. getCount follows the titles length, so the tab count,
 * label lookup and fragment choice all rest on that two-entry array.
 */
package com.lorranix.freeringtones.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.ui.online.PopularRingtoneFragment;
import com.lorranix.freeringtones.ui.online.PagedRingtoneFragment;
import com.lorranix.freeringtones.util.LogUtil;

public class LoggingTabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private LayoutInflater inflater;
    private String[] titles;

    public LoggingTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        inflater = LayoutInflater.from(context);
        titles = new String[2];
        titles[0] = context.getString(R.string.RINGTONES);
        titles[1] = context.getString(R.string.WALLPAPERS);
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup parent) {
        // A recycled tab view is reused and only relabelled; the root of tab_popular must be a
        // TextView or the cast fails.
        TextView textView = (TextView) convertView;
        if (convertView == null)
            textView = (TextView) inflater.inflate(R.layout.tab_popular, parent, false);
        textView.setText(titles[position]);
        if(LogUtil.enabled) LogUtil.logError("wbb","getViewForTab");
        return textView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        if(LogUtil.enabled) LogUtil.logError("wbb","position: " + position);
        // Each call builds a new fragment; any reuse of pages is left to the pager library.
        if(position == 0){
            return new PopularRingtoneFragment();
        }else{
            return new PagedRingtoneFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
