/*
 * Covers the ringtone details screen and the RingtoneSetter it uses. The paths tested are
 * downloading a ringtone, registering it in the media store, pointing a system default at it and
 * reporting the download to the server, plus playback, a failed download and the write-settings
 * prompt. Before each test a MediaHost provider backed by an in-memory SQLite table is registered
 * under the MediaStore authority and storage permissions are granted. Media inserts and queries
 * therefore land in that table. The static helpers load and downloads fetch a category's first
 * item and its server download count; PopularListsTest reuses downloads.
 */
package com.lorranix.freeringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.lorranix.freeringtones.activity.RingtonesDetailsActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.net.HttpUtils;
import com.lorranix.freeringtones.player.MusicPlayer;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.tasks.list.PageLoadTask;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.RingtoneSetter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RingtonesDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's part: the device's media store as a legacy-storage app sees it (rows with _data),
     * which Robolectric's own fake media provider refuses.
     */
    public static class MediaHost extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so the table lives only as long
         * as this provider object.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // A single table serves every media URI; the columns are untyped, so SQLite stores
            // whatever value the setter writes.
            db.execSQL("CREATE TABLE m (_id INTEGER PRIMARY KEY, _data, title, mime_type, is_ringtone,"
                    + " is_notification, is_alarm, is_music)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI is ignored: every query reads the one table, with no grouping.
            return db.query("m", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLite's new row id is appended to the caller's URI. A fresh table gives ids 1, 2, 3
            // in insert order, and the tests rely on these ids.
            return ContentUris.withAppendedId(uri, db.insert("m", null, values));
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Deletes apply to the one table whatever the URI.
            return db.delete("m", where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The table is created by calling onCreate directly before the provider is registered.
        MediaHost media = new MediaHost();
        media.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The newest ringtone of a category, as the app's own list task builds it from the server. */
    static RingtonesInfo load(String category) throws Exception {
        final List<RingtonesInfo> got = new ArrayList<>();
        // The task runs asynchronously, so the wait lasts until its callback has added items. A
        // page with no items keeps the list empty and fails the assertion.
        new PageLoadTask(category, 1, (result, next) -> got.addAll(result)).execute();
        assertTrue(AppHost.idleUntil(() -> !got.isEmpty()));
        return got.get(0);
    }

    /** The download count the server lists for an item of a category. */
    static int downloads(String list, String category, String id) throws Exception {
        // The request sends the device id, the session token and the category as form fields.
        Map<String, String> p = new HashMap<>();
        p.put("uid", AppUtils.getDeviceId());
        p.put("stamp", AppUtils.getSessionToken(RuntimeEnvironment.getApplication()));
        p.put("cat_id", category);
        JSONArray data = new org.json.JSONObject(HttpUtils.post("http://app.ringtones.example/" + list, p))
                .getJSONArray("data");
        // Returns the count of the item whose id matches, or -1 when the id is not listed.
        for (int i = 0; i < data.length(); i++) {
            if (id.equals(data.getJSONObject(i).getString("id"))) {
                return data.getJSONObject(i).getInt("downloads");
            }
        }
        return -1;
    }

    private ActivityController<RingtonesDetailsActivity> open(RingtonesInfo info) {
        // The item travels as the ringtone_details parcelable extra, the key the details screen
        // reads.
        return Robolectric.buildActivity(RingtonesDetailsActivity.class,
                new Intent(app, RingtonesDetailsActivity.class).putExtra("ringtone_details", info)).setup();
    }

    private Uri alarmDefault() {
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
    }

    @Test
    public void setAsAlarmDownloadsRecordsReportsAndPointsTheDefaultAtTheNewRow() throws Exception {
        RingtonesInfo info = load("animals");
        int before = downloads("g_a_lis.php", "animals", info.getResourceid());
        final List<Intent> told = new ArrayList<>();
        // Registered before the screen opens, so the SECONDARY broadcast sent after the ringtone
        // is set is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter(ReceiverActions.SECONDARY));
        RingtonesDetailsActivity activity = open(info).get();
        assertEquals("By " + info.getCreator() + ", CC0",
                ((TextView) activity.findViewById(R.id.details_ringtones_author)).getText().toString());

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permissions granted in setUp are withdrawn, so the tap must first ask for storage
        // access.
        shadowOf(app).denyPermissions(storage);

        activity.findViewById(R.id.details_ringtones_set_alarm_sound_click).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        shadowOf(app).grantPermissions(storage);
        // Granting is simulated by updating the shadow's permissions and then calling
        // onRequestPermissionsResult with both codes granted.
        activity.onRequestPermissionsResult(asked.requestCode, storage, new int[]{0, 0});
        // The progress dialog opens for the download and must be closed once the toast and
        // broadcast have arrived.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        String alarm = app.getString(R.string.Phone_Ringing_added_to_the_list_of_alarm_sounds);
        assertTrue(AppHost.idleUntil(() -> alarm.equals(ShadowToast.getTextOfLatestToast()) && !told.isEmpty()));

        String path = DownloadDao.getInstance().getDownloadedPath(info);
        // The download is stored in the Ringtone folder on external storage under a name_id.mp3
        // name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Ringtone/Bee Buzz_112.mp3").getPath(), path);
        assertTrue(new File(path).length() > 0);
        // The first insert recorded by the content resolver is the new media row, and its _data
        // column must be the downloaded file.
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(path, row.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        // The fresh table gives that row id 1, so the alarm default must be the insert URI with 1
        // appended.
        assertEquals(ContentUris.withAppendedId(row.getUri(), 1), alarmDefault());
        // the file had no row before: the unset ringtone and notification defaults stay unset
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertFalse(progress.isShowing());
        // The download report reaches the server asynchronously, so the count is polled until it
        // is one above the earlier reading.
        assertTrue(AppHost.idleUntil(() -> downloads("g_a_lis.php", "animals", info.getResourceid()) == before + 1));
    }

    @Test
    public void playShowsTheLengthAndWithoutARingtoneDoesNothing() throws Exception {
        RingtonesDetailsActivity activity = open(load("animals")).get();
        // After 300 ms the length label reads 00:03; a second tap then stops the player.
        activity.findViewById(R.id.details_ringtones_paly_click).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.details_ringtones_music_timed)).getText().toString());
        activity.findViewById(R.id.details_ringtones_paly_click).performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());

        // Opened with no extra, the screen has no ringtone, so a tap must leave the player
        // stopped.
        RingtonesDetailsActivity empty = Robolectric.setupActivity(RingtonesDetailsActivity.class);
        empty.findViewById(R.id.details_ringtones_paly_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void setterMovesTheDefaultsThatPointedAtTheFilesOldRow() {
        // Two rows go in first: old with the file's path gets id 1, and other with a different
        // path gets id 2, so the setter's row will get id 3.
        String path = new File(Environment.getExternalStorageDirectory(), "Ringtone/Bell_1.mp3").getPath();
        Uri audio = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        Uri old = app.getContentResolver().insert(audio, values);
        values.put(MediaStore.MediaColumns.DATA, path + ".other");
        Uri other = app.getContentResolver().insert(audio, values);
        // The ringtone default points at the file's old row and the notification default at the
        // unrelated row.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, old);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, other);

        // setAsRingtone returns the type it set, here the alarm type.
        assertEquals(RingtoneManager.TYPE_ALARM, RingtoneSetter.setAsRingtone(app, RingtoneManager.TYPE_ALARM, path, "Bell"));
        // Row 3 is the setter's new row. The ringtone default that pointed at the old row moves to
        // it along with the alarm, while the notification default on the other row stays.
        Uri fresh = ContentUris.withAppendedId(audio, 3);
        assertEquals(fresh, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(fresh, alarmDefault());
        assertEquals(other, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        // Only one row keeps the file's path, so the old row does not remain beside the new one.
        Cursor rows = app.getContentResolver().query(audio, null, "_data=?", new String[]{path}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void failedDownloadClosesTheDialogAndALaterTapTriesAgain() throws Exception {
        RingtonesInfo info = load("funny");
        // The resource is changed to one the download is expected to fail on.
        info.setResource("http://app.ringtones.example/media/r999.wav");
        RingtonesDetailsActivity activity = open(info).get();
        activity.findViewById(R.id.details_ringtones_set_notification_click).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(AppHost.idleUntil(() -> !progress.isShowing()));
        // The failure records no download path and shows no toast, but the dialog still closes.
        assertNull(DownloadDao.getInstance().getDownloadedPath(info));
        assertNull(ShadowToast.getLatestToast());

        // The same dialog object shows again on a second tap, so one failed attempt does not block
        // later ones.
        activity.findViewById(R.id.details_ringtones_set_notification_click).performClick();
        assertTrue(progress.isShowing());
        assertTrue(AppHost.idleUntil(() -> !progress.isShowing()));
    }

    @Test
    public void withoutWriteSettingsAccessAsksAndRetriesAfterTheSettingsScreen() throws Exception {
        RingtonesInfo info = load("alarm");
        // The item gets a local path ahead of time, so only write-settings access stands between
        // the tap and setting the ringtone.
        info.setPath(new File(Environment.getExternalStorageDirectory(), "Ringtone/Rising.mp3").getPath());
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Denies the write-settings app-op for this app's uid and package.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        ActivityController<RingtonesDetailsActivity> screen = open(info);
        RingtonesDetailsActivity activity = screen.get();
        View set = activity.findViewById(R.id.details_ringtones_set_ringtone_click);

        set.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Allow_access), shadowOf(ask).getTitle().toString());
        // Declining closes the prompt without starting any screen.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> !ask.isShowing()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        set.performClick();
        // Accepting starts the manage-write-settings screen for this package, checked through its
        // action and package: data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Access is allowed, and the screen then passes through pause and resume; after that the
        // ringtone must be set and its toast shown.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        screen.pause().resume();
        String toast = app.getString(R.string.Phone_Ringing_set_as_ringtone);
        assertTrue(AppHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
    }
}
