/*
 * Drives the settings screen under Robolectric through its language picker and its about rows. The
 * language test keeps a MainActivity alive alongside the settings screen. After a language is
 * chosen it checks that this main screen was replaced and that the application configuration
 * changed. It then starts a settings screen from the relaunch intent to inspect its right-to-left
 * layout. The about test taps each row and reads the intent that the shadow activity recorded.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.SettingActivity;
import com.lorranix.freeringtones.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Taps the language row and returns the most recently shown alert dialog, so each call gets
     * the list it just opened.
     */
    private static AlertDialog openLanguageList(SettingActivity activity) {
        activity.findViewById(R.id.setting_language_click).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pickingArabicStoresItRebuildsScreensRightToLeft() throws Exception {
        // Built through a controller so that main.get() can later be compared with this first
        // instance to show the screen was recreated.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity oldMain = main.get();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("English", ((TextView) activity.findViewById(R.id.setting_language_title)).getText().toString());

        AlertDialog list = openLanguageList(activity);
        // The picker offers eleven languages.
        assertEquals(11, list.getListView().getAdapter().getCount());
        // Item 0 changes nothing: no activity is started and the screen stays open.
        shadowOf(list).clickOnItem(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The main looper is idled so that anything posted to the main thread runs before the
        // checks below.
        shadowOf(openLanguageList(activity)).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", SettingsStore.getSwitchLanguage(activity));
        // Instead of recreating itself, the settings screen relaunches through a new
        // SettingActivity intent and finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The choice reaches the application's resources, not only the activity's.
        assertEquals("ar", RingtoneApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
        // The controller now holds a new MainActivity instance, which shows the open main screen
        // was rebuilt and now lays out right to left.
        assertNotSame(oldMain, main.get());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.get().getWindow().getDecorView().getLayoutDirection());

        // A settings screen started from the relaunch intent shows what follows the switch: the
        // title in the stored language, a mirrored layout and setting_black turned 180 degrees.
        SettingActivity arabic = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals("\u0627\u0644\u0639\u0631\u0628\u064a\u0629",
                ((TextView) arabic.findViewById(R.id.setting_language_title)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertEquals(180f, arabic.findViewById(R.id.setting_black).getRotation(), 0f);
    }

    @Test
    public void aboutRowsOpenTheirPagesAndBackCloses() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The terms and privacy rows each open a view intent carrying a web address.
        activity.findViewById(R.id.setting_about_terms_click).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://app-legal.example/terms", terms.getDataString());
        activity.findViewById(R.id.setting_about_privacy_click).performClick();
        assertEquals("https://app-legal.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());

        // The rate row opens the store listing for this app's package.
        activity.findViewById(R.id.setting_about_rate_click).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lorranix.freeringtones",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The invite row wraps a text share in a chooser, so the share intent is read back from
        // EXTRA_INTENT.
        activity.findViewById(R.id.setting_about_invites_click).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // setting_black acts as back: one tap finishes the screen.
        activity.findViewById(R.id.setting_black).performClick();
        assertTrue(activity.isFinishing());
    }
}
