/*
 * Builds the home screen: a row of tabs drives a pager of pages from MainTabAdapter, the setting
 * icon opens SettingActivity with a fade, and several libraries are started and a "home_show"
 * event is logged once the layout is set. When the activity is destroyed, the shared MusicPlayer
 * releases what it holds.
 */
package com.lorranix.freeringtones.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.activity.base.BaseActivity;
import com.lorranix.freeringtones.tab.MainTabAdapter;
import com.lorranix.freeringtones.player.MusicPlayer;
import com.lorranix.freeringtones.tab2.TabTextAnimator;

public class MainActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_main);
        RingtoneApplication.getInstance().addActivity(this);

        ImageView mSettingView = findViewById(R.id.mian_setting);
        FixedIndicatorView tabView = findViewById(R.id.main_tab);
        SViewPager viewPager = findViewById(R.id.main_vp);
        // The transition listener gets both text colors from resources, so the tab text colors
        // follow the current selection.
        tabView.setOnTransitionListener(new TabTextAnimator().setColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.color91000000)));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabView, viewPager);
        indicatorViewPager.setAdapter(new MainTabAdapter(this, getSupportFragmentManager()));
        // Swiping is turned off, so pages change only when a tab is tapped.
        viewPager.setCanScroll(false);
        // A limit of 4 keeps up to four pages on each side of the current one alive, so switching
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);

        mSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        com.android.boom.Boom.init(this);

        MobclickAgent.onEvent(this, "home_show");

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback state lives in a singleton that outlives this activity, so its resources are
        // released here when the home screen is destroyed.
        MusicPlayer.getInstance().releaseAll();
    }
}
