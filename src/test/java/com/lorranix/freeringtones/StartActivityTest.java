/*
 * Checks the launch screen's two paths and its cancel case. On a first run a card waits for a tap,
 * then opens the main screen and stores the version code. On a later run the first-run layout is
 * hidden, the stored time offset is refreshed and the main screen opens after a 2000 ms delay. The
 * third test checks that leaving during that delay starts nothing.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.StartActivity;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void firstRunShowsContinueAndRecordsVersion() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        View card = activity.findViewById(R.id.start_frist_click);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_frist_layout).getVisibility());
        assertTrue(card.isShown());
        assertTrue(activity.findViewById(R.id.start_name).isShown());
        assertTrue(activity.findViewById(R.id.start_privacy).isShown());

        // The tap opens MainActivity with a fade-in enter animation, finishes, and records version
        // code 1.
        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
        assertEquals(1, SettingsStore.getOldVersionCode());
    }

    @Test
    public void returningLaunchSyncsServerTimeAndOpensMainAfterTwoSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saving the version code beforehand makes this a returning launch, so the first-run
        // layout must be gone.
        SettingsStore.saveVersionCode();
        // an offset left from a clock an hour off; this launch's sync must replace it
        SettingsStore.setMidTime(app, 3600);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.start_frist_layout).getVisibility());

        // getMidTime stays 3600 until the sync writes a new offset. A new value within 2 s of zero
        // means the local clock and the fetched time agree here.
        assertTrue(AppHost.idleUntil(() -> SettingsStore.getMidTime(app) != 3600));
        assertTrue(Math.abs(SettingsStore.getMidTime(app)) <= 2);
        // The session token begins with a time in seconds before the first dot, and that time must
        // also lie within 2 s of the local clock.
        long stampTime = Long.parseLong(AppUtils.getSessionToken(app).split("\\.")[0]);
        assertTrue(Math.abs(stampTime - System.currentTimeMillis() / 1000) <= 2);

        // Nothing starts before the delay, and idling the main looper for 2000 ms lets the delayed
        // start run.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheDelayOpensNothing() throws Exception {
        SettingsStore.saveVersionCode();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Back is pressed and the activity is destroyed before 2000 ms pass. Idling afterwards
        // must start nothing, so the pending start has to be dropped when the screen is left.
        start.get().onBackPressed();
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }
}
