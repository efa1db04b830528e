/*
 * Exercises the Popular tab's ringtone and wallpaper lists against a local HTTP server that the
 * app reaches through the http.proxyPort system property. It covers failure and retry, paging on
 * scroll, playback, favourites, and setting a wallpaper after a permission prompt. Static helpers
 * find fragments inside nested fragment managers, wait for a fragment's view and for its list to
 * fill, and read texts and drawable resource ids from rows; SavedTabsTest reuses text. Each list
 * adapter holds one item besides the data rows, so counts are compared after subtracting one.
 * AppHost.start is called both before and after every test.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.RingtonesDetailsActivity;
import com.lorranix.freeringtones.activity.WallpaperDetailsActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.ui.favorite.FavoriteRingtoneFragment;
import com.lorranix.freeringtones.ui.online.PagedRingtoneFragment;
import com.lorranix.freeringtones.ui.online.PopularRingtoneFragment;
import com.lorranix.freeringtones.util.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.Function;

import contentserver.ContentServer;

/** Popular > RINGTONES and WALLPAPERS in MainActivity against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PopularListsTest {
    /**
     * Assigned by each test that opens the main screen; list() reads its fragments from this
     * field, so it must be set before list is called.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.start();
    }

    /**
     * Depth-first: a fragment is returned if it has the wanted type, otherwise its child fragment
     * manager is searched. The first match in getFragments order wins, and null means nothing
     * matched at any depth.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the fragment shown in the activity, once built. */
    static View view(MainActivity activity, Class<? extends Fragment> type) throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Waits until the fragment exists and its view already contains the empty layout. The
        // idleUntil result is ignored, so if the fragment never appears the next line fails with a
        // NullPointerException.
        AppHost.idleUntil(() -> find(fm, type) != null && find(fm, type).getView().findViewById(R.id.empty_layout) != null);
        return find(fm, type).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int icon(View row, int id) {
        // Returns the resource id the shadow drawable was created from; the wallpaper test waits
        // for this to become -1.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static RingtonesInfo info(String id, int type) {
        RingtonesInfo info = new RingtonesInfo();
        info.setResourceid(id);
        info.setType(type);
        return info;
    }

    /** The fragment's list once it shows at least the given number of rows. */
    private RecyclerView list(Class<? extends Fragment> type, int rows) throws Exception {
        RecyclerView list = view(activity, type).findViewById(R.id.fragment_ringtone_rlv);
        // The extra adapter item means rows + 1: for 10 rows the wait ends once the adapter
        // reports 11 items.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() >= rows + 1));
        return list;
    }

    /**
     * Popular ringtones while the server fails: the empty text and retry show (and a server time
     * that was off is synced); retry loads page 1.
     */
    private void retryAfterFailure() throws Exception {
        // Shared by the two failure tests, which first point the proxy at a dead port or store a
        // far-off mid time.
        activity = Robolectric.setupActivity(MainActivity.class);
        View root = view(activity, PopularRingtoneFragment.class);
        // The mid time must come back within 5 of zero; in staleStampSyncsServerTime that means
        // the stored 100000 was replaced.
        assertTrue(AppHost.idleUntil(() -> root.findViewById(R.id.empty_layout).isShown()
                && Math.abs(SettingsStore.getMidTime(activity)) < 5));
        assertEquals("Unable to access the internet", text(root, R.id.empty_text));
        assertTrue(root.findViewById(R.id.retry_click).isShown());
        // AppHost.start is called again before the retry tap; the retry must then bring exactly
        // one page of 10 rows and hide the empty layout.
        AppHost.start();
        root.findViewById(R.id.retry_click).performClick();
        assertEquals(10, list(PopularRingtoneFragment.class, 10).getAdapter().getItemCount() - 1);
        assertFalse(root.findViewById(R.id.empty_layout).isShown());
    }

    /** A server behind the proxy that answers each request's form with reply's JSON, encoded. */
    static HttpServer serve(Function<String, String> reply) throws Exception {
        // scramble is private to ContentServer and is reached through reflection, so each reply is
        // encoded by that same method.
        Method scramble = ContentServer.class.getDeclaredMethod("scramble", String.class);
        scramble.setAccessible(true);
        // Port 0 lets the system choose a free port; the chosen port is then published as
        // http.proxyPort so the app's requests reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the first line of the request body is passed to reply as the form;
            // String.valueOf turns an empty body's null into the text "null".
            String form = String.valueOf(new BufferedReader(new InputStreamReader(ex.getRequestBody())).readLine());
            try {
                byte[] body = ((String) scramble.invoke(null, reply.apply(form))).getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (ReflectiveOperationException e) {
                // The handler may only throw IOException, so reflection failures are wrapped.
                throw new IOException(e);
            }
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void unreachableServerShowsRetry() throws Exception {
        // The socket is opened and closed at once, which leaves a port with nothing listening, so
        // requests through that proxy fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        retryAfterFailure();
    }

    @Test
    public void staleStampSyncsServerTime() throws Exception {
        // Stored before the screen opens, so the first requests already see this mid time.
        SettingsStore.setMidTime(RuntimeEnvironment.getApplication(), 100000);
        retryAfterFailure();
    }

    @Test
    public void emptyPageWithNextPageShowsNoEmptyView() throws Exception {
        // Every request gets an empty page that still claims a next page. Once the progress bar
        // hides, the empty layout must stay hidden; the server is stopped before that last check.
        HttpServer server = serve(form -> "{\"status\":1,\"next_page\":true,\"data\":[]}");
        activity = Robolectric.setupActivity(MainActivity.class);
        View root = view(activity, PopularRingtoneFragment.class);
        assertTrue(AppHost.idleUntil(() -> !root.findViewById(R.id.fragment_ringtone_pb).isShown()));
        server.stop(0);
        assertFalse(root.findViewById(R.id.empty_layout).isShown());
    }

    private static int page(RecyclerView list) throws Exception {
        // Scrolling to the last adapter position triggers the next load, and the data rows after
        // it are returned. For example, 11 items before and a page of 10 give 21 items, returned
        // as 20.
        int before = list.getAdapter().getItemCount();
        list.scrollToPosition(before - 1);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > before);
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void ringtonesPageOnScrollUntilNoneAndRowOpensDetails() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(PopularRingtoneFragment.class, 10);
        assertEquals(10, list.getAdapter().getItemCount() - 1);
        assertEquals("Morning Bell", text(list.getChildAt(1), R.id.ringtone_title));
        assertEquals("00:01", text(list.getChildAt(1), R.id.ringtone_duration));
        // Pages of 10, 10 and 5 items: the second page makes 20 rows and the third 25.
        assertEquals(20, page(list));
        assertEquals(25, page(list));

        // Back to the top and idle so that row 1 is laid out again before it is tapped.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Morning Bell", details.<RingtonesInfo>getParcelableExtra("ringtone_details").getName());
    }

    /** Scrolls to the top and to the end until the list holds more than the given rows, or 15 s. */
    static boolean pagedPast(RecyclerView list, int rows) throws Exception {
        // Each attempt scrolls to the top and then to position rows, so the end of the list is
        // reached afresh and a load that failed is triggered again.
        return AppHost.idleUntil(() -> {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(rows);
            return list.getAdapter().getItemCount() - 1 > rows;
        });
    }

    /** A later page refused for a clock that is off (-20) is asked for again on a later scroll. */
    @Test
    public void failedLaterPagesAreAskedForAgain() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView ringtones = list(PopularRingtoneFragment.class, 10);
        // Set only after the first page has loaded, so only the later page requests meet this mid
        // time; it is set again before the wallpaper list.
        SettingsStore.setMidTime(activity, 100000);
        assertTrue(pagedPast(ringtones, 10));

        ((ViewGroup) activity.findViewById(R.id.ringtone_indicator)).getChildAt(1).performClick();
        // The second inner tab of the Popular page holds the wallpaper list in a
        // PagedRingtoneFragment.
        RecyclerView wallpapers = list(PagedRingtoneFragment.class, 10);
        SettingsStore.setMidTime(activity, 100000);
        assertTrue(pagedPast(wallpapers, 10));
    }

    @Test
    public void ringtonePlaysStopsAndAnotherRowResetsTheFirst() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(PopularRingtoneFragment.class, 10);
        View first = list.getChildAt(1);
        View second = list.getChildAt(2);
        // The icon switches to stop and the spinner shows at once. After 300 ms of main-looper
        // time the spinner is gone and the duration reads elapsed/total.
        first.findViewById(R.id.ringtone_icon).performClick();
        assertEquals(R.drawable.ping_stop_white_40dp, icon(first, R.id.ringtone_icon));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ringtone_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, first.findViewById(R.id.ringtone_progress).getVisibility());
        assertEquals("00:00/00:03", text(first, R.id.ringtone_duration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01/00:03", text(first, R.id.ringtone_duration));
        // a rebound playing row reads the player's own time
        list.getAdapter().notifyItemChanged(1, "rebind");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01/00:03", text(first, R.id.ringtone_duration));

        // Starting a second row stops the first: its icon returns to play and its duration drops
        // the elapsed part.
        second.findViewById(R.id.ringtone_icon).performClick();
        assertEquals(R.drawable.ping_play_white_40dp, icon(first, R.id.ringtone_icon));
        assertEquals("00:01", text(first, R.id.ringtone_duration));
        assertEquals(R.drawable.ping_stop_white_40dp, icon(second, R.id.ringtone_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Tapping the playing row again stops the shared player.
        second.findViewById(R.id.ringtone_icon).performClick();
        assertEquals(R.drawable.ping_play_white_40dp, icon(second, R.id.ringtone_icon));
        assertFalse(com.lorranix.freeringtones.player.MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void ringtoneHeartStoresFavouriteAndFavoritesTabFollows() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup tabs = activity.findViewById(R.id.main_tab);
        // The Favorites tab is shown once first, so its list already exists when the heart is
        // tapped on the popular page.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getChildAt(0).performClick();
        RecyclerView list = list(PopularRingtoneFragment.class, 10);
        // Id 201 with type 1 matches the first ringtone row that is tapped below.
        RingtonesInfo bell = info("201", 1);
        list.getChildAt(1).findViewById(R.id.ringtone_favorite).performClick();
        // The heart turns selected at once, while the store write is awaited separately.
        assertEquals(R.drawable.ic_favorite_select_24dp, icon(list.getChildAt(1), R.id.ringtone_favorite));
        assertTrue(AppHost.idleUntil(() -> FavoritesDao.getInstance().isFavorite(bell)));
        tabs.getChildAt(2).performClick();
        RecyclerView favorites = list(FavoriteRingtoneFragment.class, 1);
        assertEquals("Morning Bell", text(favorites.getChildAt(1), R.id.ringtone_title));

        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the same heart removes the favourite, leaving the Favorites adapter with
        // only its header item.
        list.getChildAt(1).findViewById(R.id.ringtone_favorite).performClick();
        assertTrue(AppHost.idleUntil(() -> favorites.getAdapter().getItemCount() == 1));
        assertFalse(FavoritesDao.getInstance().isFavorite(bell));
    }

    @Test
    public void wallpapersPageFavouriteAndSetAfterAskingPermission() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.ringtone_indicator)).getChildAt(1).performClick();
        RecyclerView list = list(PagedRingtoneFragment.class, 10);
        View first = list.getChildAt(1);
        assertEquals("Grey Wolf", text(first, R.id.wallpaper_title));
        assertEquals("by Ida", text(first, R.id.wallpaper_author));
        // Waits until the row image is no longer a drawable created from a resource id.
        assertTrue(AppHost.idleUntil(() -> icon(first, R.id.wallpaper_image) == -1));
        // Here the next page adds a single item, so 10 rows become 11.
        assertEquals(11, page(list));

        RingtonesInfo wolf = info("507", 2);
        first.findViewById(R.id.wallpaper_favor).performClick();
        assertTrue(AppHost.idleUntil(() -> FavoritesDao.getInstance().isFavorite(wolf)));
        first.performClick();
        assertEquals(WallpaperDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The server's download count is read before setting, so the report sent after the
        // download can be checked as exactly one more.
        int before = RingtonesDetailsTest.downloads("g_i_lis.php", "animals", "507");
        first.findViewById(R.id.wallpaper_setting).performClick();
        // The tap asks for storage permissions; the test grants them and delivers the result by
        // hand with two codes of 0, PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0, 0});
        assertTrue(AppHost.idleUntil(() -> "Wallpaper updated".equals(ShadowToast.getTextOfLatestToast())));
        // The file must exist at the path DownloadDao recorded for the wallpaper.
        assertTrue(new File(DownloadDao.getInstance().getDownloadedPath(wolf)).isFile());
        assertTrue(AppHost.idleUntil(() -> RingtonesDetailsTest.downloads("g_i_lis.php", "animals", "507") == before + 1));
    }
}
