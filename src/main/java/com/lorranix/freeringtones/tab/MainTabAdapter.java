/*
 * Four-tab pager adapter in which each tab shows the icon and label found at the same index in
 * tabIcons and titles, with the label set in the default typeface. getCount uses the length of
 * titles, so tabIcons needs at least as many entries or getViewForTab throws
 * ArrayIndexOutOfBoundsException. Pages map by index to four fragment types, and any index above 2
 * falls through to the last branch.
 */
package com.lorranix.freeringtones.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.fragment.CategoryFragment;
import com.lorranix.freeringtones.fragment.PopularCategoryFragment;
import com.lorranix.freeringtones.fragment.PopularRingtoneFragment;
import com.lorranix.freeringtones.fragment.PopularWallpaperFragment;
import com.lorranix.freeringtones.util.FontUtils;

public class MainTabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {

    /**
     * Kept in the same index order as titles, since getViewForTab reads both with the same
     * position.
     */
    private int[] tabIcons = {
            R.drawable.maintab_recommend_selector,
            R.drawable.maintab_category_selector,
            R.drawable.maintab_favorite_selector,
            R.drawable.maintab_save_selector
    };

    private Typeface typeface;
    private String[] titles;

    private LayoutInflater inflater;

    public MainTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        inflater = LayoutInflater.from(context);
        typeface = FontUtils.loadDefaultTypeface();

        titles = new String[4];
        titles[0] = context.getString(R.string.Popular);
        titles[1] = context.getString(R.string.Category);
        titles[2] = context.getString(R.string.Favorites);
        titles[3] = context.getString(R.string.Downloads);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup parent) {
        // tab_main must contain views with the ids icon and text; a recycled view is reused with
        // its label, typeface and icon reset.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.tab_main, parent, false);

        ImageView imageView = convertView.findViewById(R.id.icon);
        TextView textView = convertView.findViewById(R.id.text);
        textView.setTypeface(typeface);
        textView.setText(titles[position]);

        imageView.setImageResource(tabIcons[position]);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Index order must match titles: 0 Popular, 1 Category, 2 Favorites. Any other index gives
        // the Downloads fragment.
        if(position == 0){
            // Each call builds a new fragment instance for the requested page.
            return new PopularWallpaperFragment();
        }else if(position == 1){
            return new CategoryFragment();
        }else if(position == 2){
            return new PopularRingtoneFragment();
        }else{
            return new PopularCategoryFragment();
        }
    }

}
