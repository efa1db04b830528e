/*
 * Two-tab pager adapter for favorites, labelled with the ringtone and wallpaper strings. Page 0
 * yields FavoriteRingtoneFragment and any other page yields FavoriteWallpaperFragment. getCount
 * follows the titles length, so both tabs and pages rest on that two-entry array.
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
import com.lorranix.freeringtones.ui.favorite.FavoriteRingtoneFragment;
import com.lorranix.freeringtones.ui.favorite.FavoriteWallpaperFragment;

public class RingtoneWallpaperTabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private LayoutInflater inflater;
    private String[] titles;

    public RingtoneWallpaperTabAdapter(Context context, FragmentManager fm) {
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
        // Only 0 is tested, so any other position, including one out of range, gets the wallpaper
        // page.
        if(position == 0){
            return new FavoriteRingtoneFragment();
        }else{
            return new FavoriteWallpaperFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
