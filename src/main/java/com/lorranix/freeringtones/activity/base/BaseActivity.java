/*
 * Gives the app's activities one creation sequence: the subclass inflates its content in
 * initContent, the window is switched to right-to-left layout when AppUtils reports an RTL
 * language, and only then does the subclass load data in initData.
 */
package com.lorranix.freeringtones.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected boolean isRtl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();

        // View.setLayoutDirection exists only from API 17, so on older devices isRtl stays false
        // and the layout is never mirrored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRtl = AppUtils.isRtlLanguage(this);
            if (isRtl) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        // initData runs after the direction is set, so any views it fills already use the final
        // direction.
        initData();
    }

    protected abstract void initContent();

    protected void initData() {

    }

    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
