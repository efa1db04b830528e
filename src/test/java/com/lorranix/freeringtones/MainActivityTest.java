/*
 * Drives the main screen under Robolectric and checks three things. The four bottom tabs show
 * their titles and icons, and tapping one moves the pager and recolours the tabs. The settings
 * button starts SettingActivity, and tearing the activity down stops a ringtone that is playing on
 * the shared MusicPlayer.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.SettingActivity;
import com.lorranix.freeringtones.player.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void tabsSwitchPagesAndSettingsOpens() throws Exception {
        // setup() carries the activity through create, start and resume; the controller is kept so
        // the test can later pause, stop and destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup tabs = activity.findViewById(R.id.main_tab);
        ViewPager pager = activity.findViewById(R.id.main_vp);
        String[] titles = {"Popular", "Category", "Favorites", "Downloads"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.text)).getText().toString());
            assertNotNull(((ImageView) tabs.getChildAt(i).findViewById(R.id.icon)).getDrawable());
        }
        int primary = ContextCompat.getColor(activity, R.color.colorPrimary);
        int grey = ContextCompat.getColor(activity, R.color.color91000000);

        // The pager ignores touches, so only the tabs change pages, and the category list's view
        // does not exist until its tab is chosen.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertNull(activity.findViewById(R.id.fragment_category_rlv));

        tabs.getChildAt(1).performClick();
        // An always-true condition only gives the queued tab-switch work one chance to run before
        // the pager is checked.
        AppHost.idleUntil(() -> true);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.fragment_category_rlv).isShown());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // The selected tab's text takes the primary colour and the others the grey one, so both
        // are read after the switch.
        assertEquals(primary, ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(grey, ((TextView) tabs.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor());

        activity.findViewById(R.id.mian_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Started only to check teardown: after pause, stop and destroy, the same MusicPlayer
        // instance must no longer be playing.
        MusicPlayer.getInstance().play("http://app.ringtones.example/media/r101.wav", "r101");
        assertTrue(MusicPlayer.getInstance().isPlaying());
        controller.pause().stop().destroy();
        assertFalse(MusicPlayer.getInstance().isPlaying());
    }
}
