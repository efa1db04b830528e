/*
 * Shows the launch screen and syncs server time on every start. A returning user is sent to
 * MainActivity after two seconds; on first run the screen instead reveals a start button and
 * privacy text. The saved version code decides the path: zero means first run, and the button
 * click saves it, so later launches take the timed path. Analytics events record each display and
 * the button press.
 */
package com.lorranix.freeringtones.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.boom.ActivityHelper;
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.base.BaseActivity;
import com.lorranix.freeringtones.tasks.servertime.ServerTimeSync;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.SettingsStore;

public class StartActivity extends BaseActivity {

    private LinearLayout firstLayout;

    private TextView privacyView;

    /**
     * Created on the main thread when the activity is constructed, so posted runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_start);
        TextView nameView = findViewById(R.id.start_name);
        firstLayout = findViewById(R.id.start_frist_layout);
        privacyView = findViewById(R.id.start_privacy);
        CardView startCard = findViewById(R.id.start_frist_click);

        Typeface dinBold = FontUtils.loadDefaultTypeface();
        nameView.setTypeface(dinBold, Typeface.BOLD);
        privacyView.setTypeface(dinBold);
        startCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                // The version code is saved only on this click, so leaving the first-run screen
                // any other way shows it again on the next launch.
                SettingsStore.saveVersionCode();
                finish();
                MobclickAgent.onEvent(StartActivity.this, "start_continue_click");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        ServerTimeSync.syncServerTime(this);
        // Any nonzero stored code counts as a returning launch. For example, once the first click
        // has stored it, the next launch waits 2000 ms and then opens MainActivity.
        if (SettingsStore.getOldVersionCode() != 0){
            //跳转主页
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    finish();
                }
            }, 2000);
        } else {
            //首次进入显示按钮
            ActivityHelper.prepare(this);
            firstLayout.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets links in the privacy text respond to taps.
            privacyView.setMovementMethod(LinkMovementMethod.getInstance());
            MobclickAgent.onEvent(this, "start_frist_show");
        }

        // Logged on every launch, after the event for whichever branch ran.
        MobclickAgent.onEvent(this, "start_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay must not open the main screen afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
