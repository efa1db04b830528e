package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.StartActivity;
import com.lorranix.freeringtones.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, SettingsStore.getOldVersionCode());
    }
}
