/*
 * Shows one ringtone passed in the launching intent and lets the user preview it, mark it as a
 * favourite, and apply it as the ringtone, notification sound or alarm sound. Applying the sound
 * needs a local file, so a ringtone with no path is first downloaded with FileDownloader after a
 * storage permission check. The completed callback stores the path and calls applyRingtone again,
 * which then takes the local-file branch. Setting the sound needs write-settings access; when it
 * is missing, a dialog sends the user to system settings and onResume retries once. Preview goes
 * through the shared MusicPlayer under the key concatReversed(resourceid,
 * "RingtonesDetailsActivity"), so onClick and onDestroy can tell whether the player is on this
 * screen's ringtone.
 */
package com.lorranix.freeringtones.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.permission.PermissionCallback;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.base.BaseActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.dialog.DialogHelper;
import com.lorranix.freeringtones.player.MusicPlayer;
import com.lorranix.freeringtones.player.PlayerListener;
import com.lorranix.freeringtones.ringtone.set.RingtoneSetCallback;
import com.lorranix.freeringtones.ringtone.set.RingtoneSetTask;
import com.lorranix.freeringtones.data.ringtone.RingtoneActionCallback;
import com.lorranix.freeringtones.data.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.tasks.ringtone.BooleanResultListener;
import com.lorranix.freeringtones.stats.report.StatsReporter;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.PermissionUtil;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.RingtoneSetter;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RingtonesDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView iconView;
    private TextView nameView;
    private TextView authorView;
    private ProgressBar progressBar;

    private TextView setRingtoneText;
    private TextView setNotificationText;
    private TextView setAlarmText;
    private TextView addFavoriteText;

    private LinearLayout setRingtoneLayout;
    private ImageView setRingtoneIcon;

    private LinearLayout setNotificationLayout;
    private ImageView setNotificationIcon;

    private LinearLayout setAlarmLayout;
    private ImageView setAlarmIcon;

    private LinearLayout addFavoriteLayout;
    private FrameLayout playLayout;

    private ImageView favoriteIcon;

    private ProgressDialog progressDialog;
    /**
     * Guards download() so that taps made while a transfer is active start nothing new; the
     * download listener sets and clears it.
     */
    private boolean downloading;
    private ProgressBar downloadProgress;

    private boolean playing;
    /**
     * Holds the RingtoneManager TYPE_* constant from the last set-button tap, so applyRingtone can
     * be rerun with the same target from onResume or from the download completed callback.
     */
    private int ringtoneType;
    /**
     * True only between tapping Settings in the permission dialog and the next onResume, which
     * consumes it.
     */
    private boolean returnFromSettings = false;

    /**
     * Comes from the intent extra and stays null if the extra is missing, so each handler checks
     * it before use.
     */
    private RingtonesInfo ringtone;
    /**
     * Set only by download(); a non-null value means a download was started, and onDestroy uses it
     * with the URL to find and pause that task.
     */
    private String filePath;

    private TextView timingView;
    private TextView timedView;
    private FrameLayout timeLayout;

    @Override
    protected void initContent() {
        // Binds every view used later; initData and the listeners read these fields without null
        // checks for most of them.
        setContentView(R.layout.activity_details_ringtones);
        backButton = findViewById(R.id.details_ringtones_back);

        iconView = findViewById(R.id.details_ringtones_icon);
        nameView = findViewById(R.id.details_ringtones_name);
        authorView = findViewById(R.id.details_ringtones_author);
        progressBar = findViewById(R.id.details_ringtones_progressBar);

        setRingtoneText = findViewById(R.id.details_ringtones_set_ringtone);
        setNotificationText = findViewById(R.id.details_ringtones_set_notification);
        setAlarmText = findViewById(R.id.details_ringtones_set_alarm_sound);
        addFavoriteText = findViewById(R.id.details_ringtones_add_favorite);

        setRingtoneLayout = findViewById(R.id.details_ringtones_set_ringtone_click);
        setRingtoneIcon = findViewById(R.id.details_ringtones_set_ringtone_icon);

        setNotificationLayout = findViewById(R.id.details_ringtones_set_notification_click);
        setNotificationIcon = findViewById(R.id.details_ringtones_set_notification_icon);

        setAlarmLayout = findViewById(R.id.details_ringtones_set_alarm_sound_click);
        setAlarmIcon = findViewById(R.id.details_ringtones_set_alarm_sound_icon);

        addFavoriteLayout = findViewById(R.id.details_ringtones_add_favorite_click);
        favoriteIcon = findViewById(R.id.details_ringtones_add_favorite_icon);
        downloadProgress = findViewById(R.id.details_ringtones_downlading_progress);
        playLayout = findViewById(R.id.details_ringtones_paly_click);

        timingView = findViewById(R.id.details_ringtones_music_timing);
        timedView = findViewById(R.id.details_ringtones_music_timed);

        timeLayout = findViewById(R.id.details_ringtones_music_time_layout);

        Typeface tf = FontUtils.loadDefaultTypeface();

        nameView.setTypeface(tf);
        authorView.setTypeface(tf);
        setRingtoneText.setTypeface(tf);
        setNotificationText.setTypeface(tf);
        setAlarmText.setTypeface(tf);
        addFavoriteText.setTypeface(tf);

        // One onClick handles all six clickable views and dispatches on the view id.
        backButton.setOnClickListener(this);
        setRingtoneLayout.setOnClickListener(this);
        setNotificationLayout.setOnClickListener(this);
        setAlarmLayout.setOnClickListener(this);
        addFavoriteLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);

        MobclickAgent.onEvent(this, "ringtones_detail_show");
    }

    @Override
    protected void initData() {
        super.initData();

        // isRtl comes from BaseActivity; the back arrow is turned around for right-to-left
        // layouts.
        if (isRtl) {
            backButton.setRotation(180f);
        }

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // If the "ringtone_details" extra is absent, ringtone stays null and the views
                // keep their layout defaults.
                ringtone = intent.getParcelableExtra("ringtone_details");
                if (ringtone != null) {
                    nameView.setText(ringtone.getName());
                    authorView.setText("By " + ringtone.getCreator() + ", CC0");

                    // First shows the favourite flag carried in the intent; the asynchronous check
                    // below then replaces it with the stored state.
                    if (ringtone.isIsfavor()) {
                        favoriteIcon.setImageResource(R.drawable.pdt_favorite_select_24dp);
                    } else {
                        favoriteIcon.setImageResource(R.drawable.pdt_favorite_unselect_24dp);
                    }

                    iconView.setBackgroundResource(ringtone.getIconResourceId());

                    // The dialog is created once here; download() shows it, and completion, error
                    // and onDestroy dismiss it.
                    progressDialog = DialogHelper.createProgressDialog(this, ringtone.getName());
                    com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks.checkFavorite(ringtone, new BooleanResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            ringtone.setIsfavor(result);
                            if (result) {
                                favoriteIcon.setImageResource(R.drawable.pdt_favorite_select_24dp);
                            } else {
                                favoriteIcon.setImageResource(R.drawable.pdt_favorite_unselect_24dp);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while reading the intent is only printed, leaving the screen partly
            // filled.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retry once the user comes back from the write-settings screen
        if (returnFromSettings) {
            // Cleared before retrying, so if access is still missing, the next onResume retries
            // only when the user taps Settings again.
            returnFromSettings = false;
            applyRingtone();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            // Dismissed here so the dialog window does not outlive the destroyed activity.
            progressDialog.dismiss();
        }

        if (ringtone != null) {
            // A download is paused only if one was started on this screen and the ringtone has a
            // resource URL.
            if (filePath != null && ringtone.getResource() != null) {
                cancelDownload(ringtone.getResource(), filePath);
            }

            // Releases the shared player only when it is still on this screen's key, so playback
            // under any other key is left alone.
            if (MusicPlayer.getInstance().isCurrent(MusicPlayer.concatReversed(ringtone.getResourceid(), "RingtonesDetailsActivity"))) {
                MusicPlayer.getInstance().releaseAll();
                MusicPlayer.getInstance().setListener(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.details_ringtones_add_favorite_click:
                if (ringtone != null) {
                    // The icon and flag change at once, before the asynchronous store call
                    // returns; the result only triggers the broadcast.
                    if (ringtone.isIsfavor()) {
                        favoriteIcon.setImageResource(R.drawable.pdt_favorite_unselect_24dp);
                        ringtone.setIsfavor(false);

                        com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks.removeFavorite(ringtone, new BooleanResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                // Sent whether or not the removal succeeded.
                                PrimaryBroadcast.send(RingtonesDetailsActivity.this, 1003, 1);
                            }
                        });
                    } else {
                        favoriteIcon.setImageResource(R.drawable.pdt_favorite_select_24dp);
                        ringtone.setIsfavor(true);

                        com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks.addFavorite(ringtone, new BooleanResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                PrimaryBroadcast.send(RingtonesDetailsActivity.this, 1003, 1);
                            }
                        });
                    }
                }
                break;
            case R.id.details_ringtones_back:
                finishWithAnimation();
                break;
            // Three cases follow: this ringtone is current and playing, so stop it; it is current
            // but not playing, so start again; or the player is idle or on another key, so start
            // this one.
            case R.id.details_ringtones_paly_click:
                if (ringtone == null) {
                    break;
                }
                if (MusicPlayer.getInstance().isCurrent(MusicPlayer.concatReversed(ringtone.getResourceid(), "RingtonesDetailsActivity"))) {
                    if (MusicPlayer.getInstance().isPlaying()) {
                        if (iconView != null) {
                            iconView.setImageResource(R.drawable.pdt_play_white_210dp);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                            // Takes the bar out of indeterminate mode so a later start begins from
                            // a clean state.
                            progressBar.setIndeterminate(false);

                            timeLayout.setVisibility(View.GONE);
                        }

                        // Pauses and then releases the player, so the next tap always starts
                        // playback anew.
                        MusicPlayer.getInstance().pause();
                        MusicPlayer.getInstance().releaseAll();
                    } else {
                        if (iconView != null) {
                            iconView.setImageResource(R.drawable.pdt_stop_white_70dp);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);

                            timeLayout.setVisibility(View.VISIBLE);
                        }

                        // Defers the play call to a later main-thread message, after this click
                        // handler has returned with the stop icon and bar already set.
                        playLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ringtone != null) {
                                    // Plays the downloaded local file when a path exists;
                                    // otherwise it plays getResourceShow.
                                    if (ringtone.getPath() != null && !"".equals(ringtone.getPath())) {
                                        MusicPlayer.getInstance().play(ringtone.getPath(), MusicPlayer.concatReversed(ringtone.getResourceid(), "RingtonesDetailsActivity"));
                                    } else {
                                        MusicPlayer.getInstance().play(ringtone.getResourceShow(), MusicPlayer.concatReversed(ringtone.getResourceid(), "RingtonesDetailsActivity"));
                                    }

                                    // Attaching playerListener lets the progress bar and time
                                    // labels follow this playback.
                                    MusicPlayer.getInstance().setListener(playerListener);
                                    playing = true;

                                    MobclickAgent.onEvent(RingtonesDetailsActivity.this, "ringtones_detail_play_click");
                                }
                            }
                        });
                    }
                } else {
                    // Same start sequence as above, used when the shared player holds nothing or a
                    // different key.
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.pdt_stop_white_70dp);
                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);

                        timeLayout.setVisibility(View.VISIBLE);
                    }

                    playLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ringtone != null) {
                                if (ringtone.getPath() != null && !"".equals(ringtone.getPath())) {
                                    MusicPlayer.getInstance().play(ringtone.getPath(), MusicPlayer.concatReversed(ringtone.getResourceid(), "RingtonesDetailsActivity"));
                                } else {
                                    MusicPlayer.getInstance().play(ringtone.getResourceShow(), MusicPlayer.concatReversed(ringtone.getResourceid(), "RingtonesDetailsActivity"));
                                }

                                MusicPlayer.getInstance().setListener(playerListener);
                                playing = true;

                                MobclickAgent.onEvent(RingtonesDetailsActivity.this, "ringtones_detail_play_click");
                            }
                        }
                    });
                }
                break;
            case R.id.details_ringtones_set_alarm_sound_click:
                // The type is stored in the field before applying, so a download or a settings
                // round trip can resume with it.
                ringtoneType = RingtoneManager.TYPE_ALARM;
                applyRingtone();
                break;
            case R.id.details_ringtones_set_notification_click:
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                applyRingtone();
                break;
            case R.id.details_ringtones_set_ringtone_click:
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
                applyRingtone();
                break;
            default:
                break;
        }
    }

    /**
     * Works in two stages: with a local path, it sets the sound if write-settings access exists or
     * asks for it; without a path, it downloads first, and the completed callback returns here
     * with the path set.
     */
    private void applyRingtone() {
        if (ringtone != null) {
            if (ringtone.getPath() != null && !"".equals(ringtone.getPath())) {
                if (PermissionUtil.canWriteSettings(this)) {
                    RingtoneSetTask.setRingtone(ringtoneType, ringtone.getPath(), ringtone.getName(),
                            new RingtoneSetCallback() {
                                @Override
                                public void onSetResult(int type, boolean success) {
                                    // The toast is chosen by the ringtoneType field, and the
                                    // success value is not checked.
                                    RingtoneSetter.showResultToast(RingtonesDetailsActivity.this, ringtoneType);
                                }
                            });
                } else {
                    // Explains why access is needed; Cancel just closes, and Settings opens the
                    // system write-settings screen.
                    new AlertDialog.Builder(this).setTitle(R.string.Allow_access)
                            .setMessage(R.string.system_settings_message)
                            .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton(R.string.SETTINGS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            PermissionUtil.openWriteSettings(RingtonesDetailsActivity.this);
                            // Set after opening settings so that onResume, when the user comes
                            // back, retries applyRingtone with the same ringtoneType.
                            returnFromSettings = true;
                        }
                    }).show();
                }
            } else {
                // The file is written under external storage, so storage permission is needed
                // before downloading.
                if (PermissionUtil.hasStoragePermissions(this)) {
                    download(ringtone.getResource());
                } else {
                    PermissionUtil.requestStoragePermissions(this, new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean isAllGranted) {
                            download(ringtone.getResource());
                        }

                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean b) {

                        }
                    });
                }
            }
        }
    }

    private void download(String url) {
        // Only one download runs at a time. The flag is cleared by the listener's error callback
        // and by its paused callback.
        if (!downloading) {
            // Set before the task starts, so a second tap arriving before the pending callback is
            // still ignored.
            downloading = true;

            if (progressDialog != null) {
                progressDialog.show();
            }

            // For example, name Bell and resource id 42 give "Bell_42.mp3" before
            // sanitizeFileName, saved as <external storage>/Ringtone/Bell_42.mp3.
            String name = AppUtils.sanitizeFileName(ringtone.getName() + "_" + ringtone.getResourceid() + ".mp3");
            String target = new File(Environment.getExternalStorageDirectory(), "Ringtone").getPath();
            filePath = target + "/" + name;

            if (LogUtil.enabled) {
                LogUtil.logError("jdoe", "filePath: " + filePath);
            }

            // The ringtone is attached as tag 0, and FileDownloader retries up to four times
            // before reporting error.
            FileDownloader.getImpl().create(url)
                    .setPath(filePath)
                    .setTag(0, ringtone)
                    .setListener(downloadListener)
                    .setAutoRetryTimes(4)
                    .start();

            MobclickAgent.onEvent(this, "ringtones_download_start");
        }
    }

    /**
     * Pauses the FileDownloader task for this URL and path pair; failures are only printed,
     * because this runs during onDestroy.
     */
    private void cancelDownload(String url, String filePath) {
        try {
            // The download id is derived from the url and the target path
            int downloadId = FileDownloadUtils.generateId(url, filePath);
            // Pause ends in the listener's paused callback, which clears the downloading flag.
            FileDownloader.getImpl().pause(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Reasserts the flag once FileDownloader has queued the task.
            downloading = true;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Reached after cancelDownload, so a later download() call can start again.
            downloading = false;
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (ringtone != null) {
                try {
                    // Storing the target path makes the next applyRingtone call take the
                    // local-file branch instead of downloading again.
                    ringtone.setPath(task.getTargetFilePath());
                    // Persists the ringtone with its new path, then broadcasts once saving
                    // finishes.
                    RingtoneTasks.saveRingtone(ringtone, new RingtoneActionCallback() {
                        @Override
                        public void onResult(boolean success, RingtonesInfo info) {
                            SecondaryBroadcast.send(RingtonesDetailsActivity.this, 1003, 1);
                        }
                    });

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Applies the sound with the ringtoneType from the tap that started the
                    // download.
                    applyRingtone();

                    StatsReporter.report(1, ringtone.getResourceid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Counted even when ringtone is null.
            MobclickAgent.onEvent(RingtonesDetailsActivity.this, "ringtones_download_success");
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Cleared so the user can retry by tapping a set button again.
            downloading = false;

            try {
                // A failed dismiss is only printed, so the logging below still runs.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (LogUtil.enabled) {
                LogUtil.logError("jdoe", "Throwable: " + e.getMessage());
            }
        }
    };

    /**
     * Drives the progress bar and the elapsed and total labels from MusicPlayer callbacks; times
     * are in milliseconds.
     */
    private PlayerListener playerListener = new PlayerListener() {
        // Formats milliseconds as minutes and seconds in UTC, so no time-zone offset is added:
        // 83000 ms gives "01:23". Minutes wrap at 60, so 3700000 ms gives "01:40".
        private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void onStarted(MediaPlayer player) {
            // Switches the bar to determinate with max equal to the duration in ms and shows 00:00
            // out of the total.
            if (player != null) {
                try {
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                        progressBar.setMax(player.getDuration());
                        progressBar.setProgress(0);
                    }

                    String timed = formatter.format(player.getDuration());

                    if (timingView != null) {
                        timingView.setText("00:00");
                        timedView.setText(timed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgress(MediaPlayer player, int timing, int time) {
            // Skips updates until the total is known; with timing 30000 and time 83000, the labels
            // read "00:30" and "01:23".
            if (time > 0) {
                try {
                    if (progressBar != null) {
                        progressBar.setProgress(timing);
                    }

                    if (timingView != null) {
                        timingView.setText(formatter.format(timing));
                        timedView.setText(formatter.format(time));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCompleted(MediaPlayer player) {
            // Resets the bar and labels to the start, restores the play icon and hides the
            // progress views, as a stop tap does.
            if (player != null) {
                try {
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }

                    String timed = formatter.format(player.getDuration());

                    if (timingView != null) {
                        timingView.setText("00:00");
                        timedView.setText(timed);
                    }

                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.pdt_play_white_210dp);
                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);

                        timeLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPreparing(MediaPlayer player) {

        }
    };
}
