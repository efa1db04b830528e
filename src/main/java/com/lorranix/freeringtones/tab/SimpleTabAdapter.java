/*
 * Two-tab pager adapter labelled with the ringtone and wallpaper strings. Page 0 yields
 * RingtoneFragment and any other page yields WallpaperFragment. getCount follows the titles
 * length, so the tab count and label lookup rest on that two-entry array.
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
import com.lorranix.freeringtones.ui.fragment.RingtoneFragment;
import com.lorranix.freeringtones.ui.fragment.WallpaperFragment;

public class SimpleTabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private LayoutInflater inflater;
    private String[] titles;

    public SimpleTabAdapter(Context context, FragmentManager fm) {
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
        return textView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Only 0 is tested, so every other position gets a new WallpaperFragment.
        if(position == 0){
            return new RingtoneFragment();
        }else{
            return new WallpaperFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
