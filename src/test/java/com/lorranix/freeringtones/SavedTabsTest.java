/*
 * Covers the Favorites and Downloads tabs of the main screen. Items saved beforehand through the
 * app's own tasks are listed, played, opened in their details screens and removed. A favourite
 * wallpaper is also downloaded, set through the gallery and then listed under Downloads. openPage
 * taps a main tab and an inner tab and returns the list page once its progress bar is gone. row
 * lays the RecyclerView out at a fixed 480 by 800 so view holders exist before a row is read, and
 * emptyText reads the empty layout's text only while it is visible.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.activity.RingtonesDetailsActivity;
import com.lorranix.freeringtones.activity.WallpaperDetailsActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.player.MusicPlayer;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.ui.favorite.FavoriteRingtoneFragment;
import com.lorranix.freeringtones.ui.favorite.FavoriteWallpaperFragment;
import com.lorranix.freeringtones.ui.fragment.RingtoneFragment;
import com.lorranix.freeringtones.ui.fragment.WallpaperFragment;
import com.lorranix.freeringtones.ui.online.PopularRingtoneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Favorites and Downloads tabs: what the user saved, played or set, opened and removed. */
@RunWith(RobolectricTestRunner.class)
public class SavedTabsTest {
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** An item as the lists load it from the content server. */
    static RingtonesInfo item(String id, int type) {
        RingtonesInfo info = new RingtonesInfo();
        info.setResourceid(id);
        info.setType(type);
        info.setName("Item " + id);
        // Ringtones (type 1) get a .wav resource and other types a .png, both named by id; for
        // example item("501", 2) points at w501.png. The preview is the same resource.
        info.setResource("http://app.ringtones.example/media/" + (type == 1 ? "r" : "w") + id + (type == 1 ? ".wav" : ".png"));
        info.setResourceShow(info.getResource());
        return info;
    }

    /** Stores a favourite as the popular list's heart does. */
    static void addFavorite(RingtonesInfo info) throws Exception {
        // Returns only after the task's callback has run, so tests open the screen with the
        // favourite already stored.
        AtomicBoolean done = new AtomicBoolean();
        RingtoneTasks.addFavorite(info, result -> done.set(true));
        assertTrue(AppHost.idleUntil(done::get));
    }

    /** Taps main tab, then the page's inner tab, and returns the shown list page's root. */
    static View openPage(FragmentActivity activity, int mainTab, int innerTab, Class<?> pageClass) throws Exception {
        ((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(mainTab).performClick();
        // Lets the main-tab switch run before the tab's fragment is looked for.
        AppHost.idleUntil(() -> true);
        // The tab fragment is the visible one whose view holds a ringtone_indicator; get() throws
        // if no such fragment is found.
        Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.ringtone_indicator) != null
                        && f.getUserVisibleHint()).findFirst().get();
        ((ViewGroup) tab.getView().findViewById(R.id.ringtone_indicator)).getChildAt(innerTab).performClick();
        AppHost.idleUntil(() -> true);
        // The inner page is found among the tab's child fragments by class, and the wait below
        // ends when its progress bar is gone.
        View page = tab.getChildFragmentManager().getFragments().stream()
                .filter(pageClass::isInstance).findFirst().get().getView();
        assertTrue(AppHost.idleUntil(() -> page.findViewById(R.id.fragment_ringtone_pb).getVisibility() == View.GONE));
        return page;
    }

    /** Item n's row (row 0 is the list's header), laid out as a frame would. */
    static View row(View page, int n) {
        RecyclerView list = page.findViewById(R.id.fragment_ringtone_rlv);
        // An exact 480 by 800 measure and layout creates holders for the visible positions;
        // without a layout, findViewHolderForAdapterPosition could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(n + 1).itemView;
    }

    static int rows(View page) {
        // The header item is subtracted, so an empty list reads 0.
        return ((RecyclerView) page.findViewById(R.id.fragment_ringtone_rlv)).getAdapter().getItemCount() - 1;
    }

    static String emptyText(View page) {
        // Null whenever the empty layout is not visible, so callers can compare the text directly.
        return page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE
                ? ((TextView) page.findViewById(R.id.empty_text)).getText().toString() : null;
    }

    @Test
    public void ringtonePlaysOpensAndIsRemovedForGood() throws Exception {
        addFavorite(item("101", 1));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View page = openPage(activity, 2, 0, FavoriteRingtoneFragment.class);
        assertEquals(1, rows(page));
        // a heart tapped in the popular list reloads the Favorites list
        View popular = openPage(activity, 0, 0, PopularRingtoneFragment.class);
        // Row 0 of the popular list is a different ringtone; adding it must raise the Favorites
        // page from 1 to 2 rows without reopening it.
        row(popular, 0).findViewById(R.id.ringtone_favorite).performClick();
        assertTrue(AppHost.idleUntil(() -> rows(page) == 2));

        row(page, 0).findViewById(R.id.ringtone_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Playback starts asynchronously, so the wait covers both playing and loading done before
        // the duration is read.
        assertTrue(AppHost.idleUntil(() -> MusicPlayer.getInstance().isPlaying() && !MusicPlayer.getInstance().isLoading()));
        assertEquals("00:00/00:03", PopularListsTest.text(row(page, 0), R.id.ringtone_duration));
        row(page, 0).findViewById(R.id.ringtone_icon).performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());

        row(page, 0).findViewById(R.id.ringtone_click).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", ((RingtonesInfo) details.getParcelableExtra("ringtone_details")).getResourceid());

        row(page, 0).findViewById(R.id.ringtone_favorite).performClick();
        // The row goes at once, and the store is then polled until a single ringtone favourite
        // remains.
        assertTrue(rows(page) == 1 && AppHost.idleUntil(() -> FavoritesDao.getInstance().findByType(1).size() == 1));
        row(page, 0).findViewById(R.id.ringtone_favorite).performClick();
        // the last one's broadcast reloads the list from the store: it stays empty
        assertTrue(AppHost.idleUntil(() -> "No ringtone, please add your favorite".equals(emptyText(page))));
        assertEquals(0, rows(page));
        assertEquals(0, FavoritesDao.getInstance().findByType(1).size());
    }

    @Test
    public void wallpaperIsDownloadedSetAndListedInDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device with the gallery's wallpaper screen, external storage holding Pictures
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper"));
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        addFavorite(item("501", 2));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Downloads is opened first, so its page exists and is empty before the wallpaper is set.
        View downloads = openPage(activity, 3, 1, WallpaperFragment.class);
        assertEquals("No File Found", emptyText(downloads));
        View page = openPage(activity, 2, 1, FavoriteWallpaperFragment.class);
        assertEquals(1, rows(page));

        // The tap downloads the wallpaper and starts the gallery's wallpaper screen; the start is
        // recorded on the application's shadow.
        row(page, 0).findViewById(R.id.wallpaper_setting).performClick();
        assertTrue(AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.gallery3d", set.getComponent().getPackageName());
        String path = DownloadDao.getInstance().findDownloadedByType(2).get(0).getPath();
        assertTrue(new File(path).length() > 0);
        // The file name joins item name and id, so Item 501 with id 501 gives Item 501_501.jpg,
        // URL-encoded in the intent data.
        assertTrue(set.getData().toString().endsWith("/Pictures/Free%20Ringtones%20Wallpaper/Item%20501_501.jpg"));
        // the finished download refreshes the favourite's local path and reloads the Downloads list
        assertTrue(AppHost.idleUntil(() -> rows(downloads) == 1));
        row(page, 0).findViewById(R.id.wallpaper_click).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(path, ((RingtonesInfo) details.getParcelableExtra("ringtone_details")).getPath());

        // Removing the only favourite wallpaper shows the wallpaper empty text and empties the
        // type-2 store.
        row(page, 0).findViewById(R.id.wallpaper_favor).performClick();
        assertTrue(AppHost.idleUntil(() -> "No wallpaper, please add your favorite".equals(emptyText(page))));
        assertEquals(0, FavoritesDao.getInstance().findByType(2).size());
        // Downloads is made the visible page again before its row's heart removes the download and
        // its file.
        openPage(activity, 3, 1, WallpaperFragment.class);
        row(downloads, 0).findViewById(R.id.wallpaper_favor).performClick();
        assertTrue(AppHost.idleUntil(() -> "No File Found".equals(emptyText(downloads))));
        assertFalse(new File(path).exists());
    }

    @Test
    public void ringtoneDownloadPlaysOpensAndIsDeletedWithItsFile() throws Exception {
        // a finished ringtone download, recorded as the details screen records it
        File file = new File(Environment.getExternalStorageDirectory(), "Ringtone/Item 101_101.mp3");
        // The file is written with three bytes so that it exists on disk before it is recorded.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        RingtonesInfo info = item("101", 1);
        info.setPath(file.getPath());
        AtomicBoolean saved = new AtomicBoolean();
        // This RingtoneTasks is in the data package, not the one imported for favourites, so it is
        // written with its full name.
        com.lorranix.freeringtones.data.ringtone.RingtoneTasks.saveRingtone(info, (ok, item) -> saved.set(ok));
        assertTrue(AppHost.idleUntil(saved::get));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View page = openPage(activity, 3, 0, RingtoneFragment.class);
        assertEquals(1, rows(page));

        row(page, 0).findViewById(R.id.ringtone_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(MusicPlayer.getInstance().isPlaying() && !MusicPlayer.getInstance().isLoading());
        assertEquals("00:00/00:03", PopularListsTest.text(row(page, 0), R.id.ringtone_duration));
        // A further 3.5 s runs past the 3-second length, so playback has ended by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(MusicPlayer.getInstance().isPlaying());

        row(page, 0).findViewById(R.id.ringtone_click).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(file.getPath(), ((RingtonesInfo) details.getParcelableExtra("ringtone_details")).getPath());

        // On the Downloads page the heart deletes: the list empties, the file goes and no type-1
        // download remains.
        row(page, 0).findViewById(R.id.ringtone_favorite).performClick();
        assertTrue(AppHost.idleUntil(() -> "No File Found".equals(emptyText(page))));
        assertEquals(0, rows(page));
        assertFalse(file.exists());
        assertEquals(0, DownloadDao.getInstance().findDownloadedByType(1).size());
    }
}
