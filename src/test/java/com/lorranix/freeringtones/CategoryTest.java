/*
 * Robolectric tests of the Category tab, run against the local ContentServer through AppHost and
 * helpers from PopularListsTest. Each test opens MainActivity, taps the second tab and waits for
 * the list to fill. It then checks the rows, the rewarded-video dialog in front of a locked
 * category, the retry after a failed load, paging, and an unlocked category's ringtones. setUp and
 * tearDown both call AppHost.start, so a redirected proxy or added favorites do not carry into the
 * next test.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorranix.freeringtones.PopularListsTest.icon;
import static com.lorranix.freeringtones.PopularListsTest.info;
import static com.lorranix.freeringtones.PopularListsTest.pagedPast;
import static com.lorranix.freeringtones.PopularListsTest.serve;
import static com.lorranix.freeringtones.PopularListsTest.text;
import static com.lorranix.freeringtones.PopularListsTest.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.RingtonesDetailsActivity;
import com.lorranix.freeringtones.activity.RingtonesListActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.fragment.CategoryFragment;
import com.lorranix.freeringtones.util.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The Category tab in MainActivity, its rewarded-video unlock, and a category's ringtones. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.start();
    }

    /** Opens the Category tab and returns the fragment's view once built. */
    private View categoryTab() throws Exception {
        // Child 1 of main_tab, clicked on the next line, is the Category tab.
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(1).performClick();
        return view(activity, CategoryFragment.class);
    }

    private static RecyclerView rows(View root, int count) throws Exception {
        RecyclerView list = root.findViewById(R.id.fragment_category_rlv);
        // Waits for count + 1 adapter items, because the rows checked are children 1 to count and
        // position 0 holds something that is not a category. For 3 categories, it waits for 4.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == count + 1));
        return list;
    }

    @Test
    public void categoriesShowWithoutPopularLockedWithIconAndCount() throws Exception {
        RecyclerView list = rows(categoryTab(), 3);
        // Name and count of each row in server order; Popular is not among them, and all three
        // start with the lock icon.
        String[][] expected = {{"Animals", "12"}, {"Alarm", "7"}, {"Funny", "6"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i + 1);
            assertEquals(expected[i][0], text(row, R.id.category_name));
            assertEquals(expected[i][1], text(row, R.id.category_count));
            assertEquals(R.drawable.lock, icon(row, R.id.category_download));
        }
        assertEquals(R.drawable.category_animal, icon(list.getChildAt(1), R.id.category_icon));
    }

    @Test
    public void rewardedVideoUnlocksAndClosingLeavesLocked() throws Exception {
        RecyclerView list = rows(categoryTab(), 3);
        View animals = list.getChildAt(1);
        View alarm = list.getChildAt(2);

        // Alarm comes first. Cancelling its dialog must leave it locked, store nothing under alarm
        // and start no screen, even on a second click.
        alarm.performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        alarm.performClick();
        assertEquals(R.drawable.lock, icon(alarm, R.id.category_download));
        assertFalse(SettingsStore.isAdMobVideoShown("alarm"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        animals.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog shows the display name Animals, while the unlock is stored below under the
        // lowercase id animals.
        assertTrue(text(ask.getWindow().getDecorView(), R.id.dialog_rewarded_video_message).contains("Animals"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watch ad", text(ask.getWindow().getDecorView(), R.id.dialog_rewarded_video_click_text));
        ask.findViewById(R.id.dialog_rewarded_video_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsStore.isAdMobVideoShown("animals"));
        assertEquals(R.drawable.ic_navigate_grey_24dp, icon(animals, R.id.category_download));
        assertEquals("Unlocked successfully",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_rewarded_video_text));

        // Once unlocked, a click opens RingtonesListActivity directly, with the lowercase id as
        // the category extra.
        animals.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("animals", open.getStringExtra("category"));
    }

    @Test
    public void failedLoadShowsEmptyTextAndRetry() throws Exception {
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so
        // every request through the proxy is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        View root = categoryTab();
        assertTrue(AppHost.idleUntil(() -> root.findViewById(R.id.retry_click).isShown()));
        assertEquals("Unable to access the internet", text(root, R.id.empty_text));
        // Points the proxy back at the ContentServer before Retry, which must then load the three
        // categories.
        AppHost.start();
        root.findViewById(R.id.retry_click).performClick();
        rows(root, 3);
    }

    /** Twenty categories and a next page, whose first request fails: a later scroll asks again. */
    @Test
    public void failedLaterPageIsAskedForAgain() throws Exception {
        AtomicInteger secondPages = new AtomicInteger();
        HttpServer server = serve(form -> {
            boolean second = form.contains("page=2");
            // Page 1 gives Cat 0 to Cat 19 (range 0 to 20) with next_page true; page 2 gives only
            // Cat 20 with next_page false.
            String data = IntStream.range(second ? 20 : 0, second ? 21 : 20).mapToObj(i -> String.format(
                    "{\"cat\":\"Cat %d\",\"cat_id\":\"c%d\",\"banner_path\":\"\",\"count\":\"1\"}", i, i))
                    .collect(Collectors.joining(","));
            // getAndIncrement counts every page-2 request, and only the first one gets status 0.
            return second && secondPages.getAndIncrement() == 0 ? "{\"status\":0}"
                    : "{\"status\":1,\"next_page\":" + !second + ",\"data\":[" + data + "]}";
        });
        RecyclerView list = rows(categoryTab(), 20);
        assertTrue(pagedPast(list, 20));
        // Stopped before the count is read, so no later request can change it. A count of 2 means
        // the failed request plus exactly one repeat.
        server.stop(0);
        assertEquals(2, secondPages.get());
    }

    @Test
    public void unlockedCategoryListsItsRingtones() throws Exception {
        // Marked as watched in advance, so the click below opens the list without the
        // rewarded-video dialog.
        SettingsStore.markAdMobVideoShown("animals");
        rows(categoryTab(), 3).getChildAt(1).performClick();
        // The screen is built from the intent that MainActivity started, so it gets the same
        // category extra.
        RingtonesListActivity screen = Robolectric.buildActivity(RingtonesListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Animals", text(screen.getWindow().getDecorView(), R.id.ringtones_list_title));
        RecyclerView list = screen.findViewById(R.id.ringtones_list_rlv);
        // 11 items are ten ringtones plus the extra item at position 0, as in the category list.
        // Reaching position 10 asks for more, and 13 means two more arrived.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 11));
        View first = list.getChildAt(1);
        assertEquals("Bee Buzz", text(first, R.id.ringtone_title));
        list.scrollToPosition(10);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 13));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Favorites match on resource id and type, so a fresh RingtonesInfo for 112 and type 1
        // finds Bee Buzz's stored row.
        RingtonesInfo bee = info("112", 1);
        first.findViewById(R.id.ringtone_favorite).performClick();
        assertTrue(AppHost.idleUntil(() -> FavoritesDao.getInstance().isFavorite(bee)));
        // A second click on the same control removes the favorite again.
        first.findViewById(R.id.ringtone_favorite).performClick();
        assertTrue(AppHost.idleUntil(() -> !FavoritesDao.getInstance().isFavorite(bee)));

        first.findViewById(R.id.ringtone_icon).performClick();
        assertEquals(R.drawable.ping_stop_white_40dp, icon(first, R.id.ringtone_icon));
        // 300 ms is past the 200 ms preparation delay that AppHost gives every source, so playback
        // has started and the 3000 ms length shows as 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:00/00:03", text(first, R.id.ringtone_duration));
        first.performClick();
        assertEquals(RingtonesDetailsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The back control finishes the list screen.
        screen.findViewById(R.id.ringtones_list_black).performClick();
        assertTrue(screen.isFinishing());
    }
}
