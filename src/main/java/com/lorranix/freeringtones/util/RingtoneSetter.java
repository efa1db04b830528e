/*
 * Registers an audio file with MediaStore and makes it the system default for one sound type.
 * setAsRingtone reads the current ringtone, notification and alarm defaults. It then replaces the
 * file's media row with a fresh one flagged for all three types. Finally it points the requested
 * type, plus any type that referred to the replaced row, at the new row. It returns the type on
 * success and 0 when no row was inserted; showResultToast turns that result into a message and an
 * analytics event.
 */
package com.lorranix.freeringtones.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;

import java.io.File;

public class RingtoneSetter {

    public static int setAsRingtone(Context app, int kind, String path, String toneName) {


        // Read before the row is deleted so that their row ids can still be compared with the old
        // one.
        Uri oldRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Uri oldEventNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        Uri oldAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);

        File file = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, toneName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri selectedUri = null;
        // Chooses the internal or external audio table according to where the path lives.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Stays null when the file had no row, so no unset default ("") matches it.
        String selectedIndex = null;
        // a failed lookup skips replacing the media entry
        try {
            Cursor cursor = app.getContentResolver().query(uri, null,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // The old row id, compared below with the last path segment of each default.
                    selectedIndex = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                }
                cursor.close();
            }

            if (LogUtil.enabled){
                LogUtil.logError("wbb","deleteId:"+selectedIndex);
            }
            // Deleting first avoids a duplicate row for the same file; the insert then gets a new
            // id.
            app.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            selectedUri = app.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectedUri != null) {

            String curRingtone = "";
            String curEvent = "";
            String curAlarm = "";
            if (oldRingtoneUri != null) {
                // The last path segment of a media content URI is its row id, e.g. 42.
                curRingtone = oldRingtoneUri.getLastPathSegment();
                if (null == curRingtone) {
                    curRingtone = "";
                }
            }
            if (oldEventNotificationUri != null) {
                curEvent = oldEventNotificationUri.getLastPathSegment();
                if (null == curEvent) {
                    curEvent = "";
                }
            }
            if (oldAlarmUri != null) {
                curAlarm = oldAlarmUri.getLastPathSegment();
                if (null == curAlarm) {
                    curAlarm = "";
                }
            }

            // A default that pointed at the deleted row is moved to the new row too. For example,
            // kind TYPE_ALARM with old row 42 and a ringtone default ending in 42 updates the
            // ringtone and alarm defaults and leaves the notification default as it was.
            if (kind == RingtoneManager.TYPE_RINGTONE || curRingtone.equals(selectedIndex)) {
                oldRingtoneUri = selectedUri;
            }
            if (kind == RingtoneManager.TYPE_NOTIFICATION || curEvent.equals(selectedIndex)) {
                oldEventNotificationUri = selectedUri;
            }
            if (kind == RingtoneManager.TYPE_ALARM || curAlarm.equals(selectedIndex)) {
                oldAlarmUri = selectedUri;
            }
            // All three defaults are written back, unchanged ones included; these Settings.System
            // writes need the grant that PermissionUtil.canWriteSettings checks.
            RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, oldRingtoneUri);
            RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, oldEventNotificationUri);
            RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, oldAlarmUri);
            return kind;
        }
        // 0 is none of the TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4) values, so
        // callers can tell failure apart.
        return 0;
    }

    /**
     * Any other kind, including the 0 failure result, shows nothing and logs no event.
     */
    public static void showResultToast(Context context, int kind) {
        switch (kind) {
            case RingtoneManager.TYPE_RINGTONE:
                Toast.makeText(context, R.string.Phone_Ringing_set_as_ringtone, Toast.LENGTH_LONG).show();
                MobclickAgent.onEvent(context, "ringtones_set_ringtone");
                return;
            case RingtoneManager.TYPE_NOTIFICATION:
                Toast.makeText(context, R.string.Phone_Ringing_set_as_notification, Toast.LENGTH_LONG).show();
                MobclickAgent.onEvent(context, "ringtones_set_notification");
                return;
            case RingtoneManager.TYPE_ALARM:
                Toast.makeText(context, R.string.Phone_Ringing_added_to_the_list_of_alarm_sounds, Toast.LENGTH_LONG).show();
                MobclickAgent.onEvent(context, "ringtones_set_alarm");
        }
    }
}
