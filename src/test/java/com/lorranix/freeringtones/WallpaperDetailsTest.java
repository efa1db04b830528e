/*
 * Exercises the wallpaper details screen end to end under Robolectric, with both storage
 * permissions granted. Each test fetches a real item through the app's own list task and opens the
 * details screen with that item in the ringtone_details extra. It then taps the set-wallpaper
 * button. The outcome is read from the shadow WallpaperManager, the download table, toasts,
 * dialogs and started intents. Results arrive later, so checks wait with AppHost.idleUntil, whose
 * result is asserted so that a condition that never holds fails the test. A last test covers
 * BitmapScaler's sampling on generated PNG files.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.lorranix.freeringtones.activity.WallpaperDetailsActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.imaging.BitmapScaler;
import com.lorranix.freeringtones.ringtone.list.RingtoneListTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The first wallpaper of the app's own wallpaper list task. */
    private static RingtonesInfo load() throws Exception {
        // The callback fires later, so results are gathered into a list and the test waits until
        // that list is not empty.
        final List<RingtonesInfo> got = new ArrayList<>();
        new RingtoneListTask(1, (result, next) -> got.addAll(result)).execute();
        assertTrue(AppHost.idleUntil(() -> !got.isEmpty()));
        return got.get(0);
    }

    private static WallpaperDetailsActivity open(RingtonesInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailsActivity.class);
        intent.putExtra("ringtone_details", info);
        return Robolectric.buildActivity(WallpaperDetailsActivity.class, intent).setup().get();
    }

    /**
     * Returns the system wallpaper that the shadow holds, which is null while nothing has set it.
     */
    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void setAsWallpaperDownloadsRecordsReportsAndAppliesTheImage() throws Exception {
        RingtonesInfo info = load();
        // The report count before the tap, so that the later check can require exactly one more.
        int before = RingtonesDetailsTest.downloads("g_i_lis.php", "animals", info.getResourceid());
        WallpaperDetailsActivity activity = open(info);
        assertEquals(info.getName(), ((TextView) activity.findViewById(R.id.details_wallpaper_name)).getText().toString());

        // The tap shows a progress dialog at once. The wait ends only when the wallpaper is set
        // and the download path is recorded as well.
        activity.findViewById(R.id.details_wallpaper_set_wallpaper).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(AppHost.idleUntil(() -> wallpaper() != null && DownloadDao.getInstance().getDownloadedPath(info) != null));

        assertEquals(app.getString(R.string.Wallpaper_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(360, wallpaper().getWidth());
        assertFalse(progress.isShowing());
        String path = DownloadDao.getInstance().getDownloadedPath(info);
        assertTrue(new File(path).length() > 0);
        // The report is counted separately and may arrive after the wallpaper, hence a second
        // wait.
        assertTrue(AppHost.idleUntil(() ->
                RingtonesDetailsTest.downloads("g_i_lis.php", "animals", info.getResourceid()) == before + 1));
    }

    @Test
    public void failedDownloadClosesTheDialogSoALaterTapCanTryAgain() throws Exception {
        RingtonesInfo info = load();
        // An address with no file behind it makes the download fail.
        info.setResource("http://app.ringtones.example/media/w999.png");
        WallpaperDetailsActivity activity = open(info);
        activity.findViewById(R.id.details_wallpaper_set_wallpaper).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> !progress.isShowing()));
        // A second tap shows the same dialog object again, which proves the failure path dismissed
        // it and a retry can start.
        activity.findViewById(R.id.details_wallpaper_set_wallpaper).performClick();
        assertTrue(progress.isShowing());
        assertTrue(AppHost.idleUntil(() -> !progress.isShowing()));
    }

    @Test
    public void aGalleryWallpaperScreenGetsTheFileThroughTheFileProvider() throws Exception {
        // FileProvider keeps the storage roots it first read, which were an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it needs setAccessible and get(null). Clearing it makes
        // the provider read the current storage roots.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // With this component registered, the screen has an activity to hand the image to, and
        // starts it instead of setting the wallpaper itself.
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        RingtonesInfo info = load();
        // A local path on the item means the file already exists, so it is shared by content URI
        // rather than downloaded.
        info.setPath(new File(Environment.getExternalStorageDirectory(), "Pictures/Sea_1.jpg").getPath());

        open(info).findViewById(R.id.details_wallpaper_set_wallpaper).performClick();
        // The start is recorded on the application shadow. peek waits without consuming the
        // intent, then get takes it.
        assertTrue(AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(gallery, crop.getComponent());
        // The external storage root maps to the external segment of the provider URI, and the
        // receiver is granted read permission.
        assertEquals("content://com.lorranix.freeringtones.fileprovider/external/Pictures/Sea_1.jpg", crop.getDataString());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Null shows that the app did not set the wallpaper itself here.
        assertNull(wallpaper());
    }

    @Test
    public void scalerSamplesLargeImagesDownToTheScreen() throws Exception {
        // The screen is 320 x 470 px.
        Bitmap wide = BitmapScaler.decodeScaledFile(png(2000, 1000));
        // The range allows for coarse sampling: for example 2000 / 4 = 500 px, which is still no
        // narrower than the 320 px screen.
        assertTrue(wide.getWidth() >= 320 && wide.getWidth() <= 500);
        Bitmap tall = BitmapScaler.decodeScaledFile(png(1000, 2000));
        // A tall image is bounded by the screen height instead: for example 2000 / 4 = 500 px,
        // which is still at least 470.
        assertTrue(tall.getHeight() >= 470 && tall.getHeight() <= 500);
        // A 1000 x 1000 image comes back at full width even though it is larger than the screen,
        // so a 1000 px side does not trigger sampling.
        assertEquals(1000, BitmapScaler.decodeScaledFile(png(1000, 1000)).getWidth());
    }

    private String png(int width, int height) throws Exception {
        // Writes an all-black RGB PNG with desktop ImageIO into the app's files folder. The size
        // in the name keeps files from different calls apart.
        File file = new File(app.getFilesDir(), width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
