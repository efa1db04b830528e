/*
 * Shows one wallpaper item passed in the intent and lets the user set it as the wallpaper or
 * toggle it as a favorite. initData reads the RingtonesInfo, fills the views, loads the small
 * image and checks the favorite state. The set action either applies the stored local file or,
 * once storage permission is granted, downloads the file with FileDownloader; the listener then
 * saves the new path, applies the wallpaper and broadcasts the change. The downloading flag,
 * filePath and loadingDialog are shared across these steps, and onDestroy uses filePath to pause a
 * download that is still running.
 */
package com.lorranix.freeringtones.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.lib.permission.PermissionCallback;
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.activity.base.BaseActivity;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.tasks.ringtone.BooleanResultListener;
import com.lorranix.freeringtones.stats.report.StatsReporter;
import com.lorranix.freeringtones.data.ringtone.RingtoneActionCallback;
import com.lorranix.freeringtones.data.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.wallpaper.set.WallpaperSetCallback;
import com.lorranix.freeringtones.wallpaper.set.WallpaperSetTask;
import com.lorranix.freeringtones.dialog.DialogHelper;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.FileUtils;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.ImageDisplay;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.PermissionUtil;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.io.File;
import java.util.List;

/**
 * Clicks are routed by view id; the image view has no case, so a tap on it reaches default and is
 * ignored.
 */
public class WallpaperDetailsActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private ImageView wallpaperImage;
    private TextView nameView;
    private TextView authorView;
    private LinearLayout setWallpaperLayout;
    private LinearLayout favoriteLayout;

    private TextView setWallpaperText;
    private ImageView favoriteImage;
    private TextView favoriteText;

    /**
     * Set when downloadWallpaper starts a task and again when the listener reports pending;
     * cleared only by paused and error. While it is true, further calls to downloadWallpaper
     * return at once.
     */
    private boolean downloading;
    /**
     * Created in initData only when an item was passed, which is why every use checks for null.
     */
    private ProgressDialog loadingDialog;

    /**
     * Target path of the download started from this screen. It stays null until downloadWallpaper
     * runs, and onDestroy uses that to decide whether a download may need pausing.
     */
    private String filePath;

    /**
     * Item read from the intent. It is null when the extra is absent; the views then stay
     * unfilled, and the actions that need the item do nothing.
     */
    private RingtonesInfo ringtone;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_details_wallpaper);
        backButton = findViewById(R.id.details_wallpaper_back);
        wallpaperImage = findViewById(R.id.details_wallpaper_image);

        nameView = findViewById(R.id.details_wallpaper_name);
        authorView = findViewById(R.id.details_wallpaper_author);

        setWallpaperLayout = findViewById(R.id.details_wallpaper_set_wallpaper);
        favoriteLayout = findViewById(R.id.details_wallpaper_add_favorite);

        setWallpaperText = findViewById(R.id.details_wallpaper_set_wallpaper_text);
        favoriteImage = findViewById(R.id.details_wallpaper_add_favorite_image);
        favoriteText = findViewById(R.id.details_wallpaper_add_favorite_text);

        Typeface dinRegular = FontUtils.loadDefaultTypeface();

        nameView.setTypeface(dinRegular);
        authorView.setTypeface(dinRegular);
        setWallpaperText.setTypeface(dinRegular);
        favoriteText.setTypeface(dinRegular);

        backButton.setOnClickListener(this);
        wallpaperImage.setOnClickListener(this);
        setWallpaperLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);

        MobclickAgent.onEvent(this, "wallpaper_detail_show");
    }

    @Override
    protected void initData() {
        super.initData();
        if(isRtl){
            backButton.setRotation(180.0f);
        }
        try {
            Intent intent = getIntent();
            if(intent != null){
                // Callers must put the item under the exact key ringtone_details.
                ringtone = intent.getParcelableExtra("ringtone_details");
                if(ringtone != null){
                    nameView.setText(ringtone.getName());

                    // The author line joins By, the creator and CC0; for example, creator X gives
                    // By X, CC0.
                    authorView.setText("By " + ringtone.getCreator() + ", CC0");
                    // The fully qualified name picks RingtoneTasks from tasks.ringtone, a
                    // different class from the imported data.ringtone RingtoneTasks that the
                    // download listener uses.
                    com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks.checkFavorite(ringtone, new BooleanResultListener() {
                        @Override
                        public void onResult(boolean value) {
                            // The result may arrive later. It records the favorite flag on the
                            // item and sets the matching icon.
                            if(ringtone != null){
                                ringtone.setIsfavor(value);
                                if(value){
                                    favoriteImage.setImageResource(R.drawable.pdt_favorite_select_24dp);
                                } else {
                                    favoriteImage.setImageResource(R.drawable.pdt_favorite_unselect_24dp);
                                }
                            }
                        }
                    });
                    ImageDisplay.loadImage(WallpaperDetailsActivity.this, ringtone.getSmallimg(), wallpaperImage);
                    // The dialog is titled with the item name and is shown only while a download
                    // runs.
                    loadingDialog = DialogHelper.createProgressDialog(this, ringtone.getName());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog still on screen from outliving the activity.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        // Stop a download that was started from this screen
        if(ringtone != null){
            // filePath is set only once a download has started, so items that were already local
            // skip the pause.
            if(filePath != null){
                if(ringtone.getResource() != null){
                    pauseDownload(ringtone.getResource(), filePath);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.details_wallpaper_back:
                finishWithAnimation();
                break;
            case R.id.details_wallpaper_set_wallpaper:
                setAsWallpaper();
                break;
            case R.id.details_wallpaper_add_favorite:
                if(ringtone != null){
                    // The flag and icon flip at once, before the storage task reports back. The
                    // broadcast is sent whatever result the task gives, with the same arguments
                    // for add and remove.
                    if(ringtone.isIsfavor()){
                        ringtone.setIsfavor(false);
                        favoriteImage.setImageResource(R.drawable.pdt_favorite_unselect_24dp);
                        com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks.removeFavorite(ringtone, new BooleanResultListener() {
                            @Override
                            public void onResult(boolean value) {
                                PrimaryBroadcast.send(WallpaperDetailsActivity.this, 1003, 2);
                            }
                        });
                    } else {
                        favoriteImage.setImageResource(R.drawable.pdt_favorite_select_24dp);
                        ringtone.setIsfavor(true);
                        com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks.addFavorite(ringtone, new BooleanResultListener() {
                            @Override
                            public void onResult(boolean value) {
                                PrimaryBroadcast.send(WallpaperDetailsActivity.this, 1003, 2);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Uses the already downloaded file if there is one, otherwise downloads it first. */
    private void setAsWallpaper(){
        // A non-empty stored path means the file is already on disk, so no permission or download
        // is needed.
        if(ringtone != null){
            if(ringtone.getPath() != null && !"".equals(ringtone.getPath())){
                // WallpaperSetTask answers through one of two callbacks: an intent to launch, or a
                // bitmap to apply directly.
                WallpaperSetTask.setWallpaper(ringtone.getPath(), new WallpaperSetCallback() {
                    @Override
                    public void onIntentReady(Intent intent) {
                        if(intent != null){
                            try {
                                // The intent is started from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK; a failure to start is printed.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                RingtoneApplication.getInstance().startActivity(intent);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if(bitmap != null){
                            try {
                                // WallpaperManager.setBitmap replaces the system wallpaper, and
                                // the toast appears only if it returns without throwing.
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(RingtoneApplication.getInstance());
                                wallpaperManager.setBitmap(bitmap);
                                Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Without storage permission the download waits for the grant. onGranted does not
                // read the all flag, and on denial nothing happens, so the user can tap again.
                if(PermissionUtil.hasStoragePermissions(this)){
                    downloadWallpaper(ringtone.getResource());
                } else {
                    PermissionUtil.requestStoragePermissions(this, new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> list, boolean all) {
                            downloadWallpaper(ringtone.getResource());
                        }

                        @Override
                        public void onDenied(List<String> list, boolean never) {

                        }
                    });
                }
            }
        }
    }

    private void downloadWallpaper(String resource){
        // Repeated taps while downloading is true return without starting a second task.
        if(!downloading){
            downloading = true;
            if(loadingDialog != null){
                loadingDialog.show();
            }

            // The name, an underscore, the resource id and .jpg are joined, then sanitized; for
            // example, name Sunset and id 42 give Sunset_42.jpg before sanitizing.
            final String fileName = AppUtils.sanitizeFileName(ringtone.getName() + "_"
                    + ringtone.getResourceid() + ".jpg");
            // The same item always gives the same path, which lets pauseDownload rebuild the task
            // id from the url and this path.
            filePath = new File(FileUtils.getWallpaperDirectory()).getPath() + "/" + fileName;

            if (LogUtil.enabled){
                LogUtil.logError("debug", "filePath: " + filePath);
            }
            // The item is attached as tag 0, the shared listener receives the callbacks, and up to
            // four automatic retries are made before an error is reported.
            FileDownloader.getImpl().create(resource)
                    .setPath(filePath)
                    .setTag(0, ringtone)
                    .setListener(downloadListener)
                    .setAutoRetryTimes(4)
                    .start();
            MobclickAgent.onEvent(this, "wallpaper_download_start");
        }
    }

    private void pauseDownload(String sourceUrl, String filePath) {
        try {
            // FileDownloader derives a task id from url and path, so passing the values used in
            // downloadWallpaper reaches that same task; any failure is printed.
            int id = FileDownloadUtils.generateId(sourceUrl, filePath);
            FileDownloader.getImpl().pause(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener instance serves every download from this screen, and it reads the current
     * ringtone field rather than the task tag.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            if (ringtone != null) {
                try {
                    // Storing the target path on the item sends a later tap on this screen down
                    // the local-file branch of setAsWallpaper.
                    ringtone.setPath(task.getTargetFilePath());
                    // The save uses the data.ringtone RingtoneTasks, and its callback broadcasts
                    // through SecondaryBroadcast whatever the result.
                    RingtoneTasks.saveRingtone(ringtone, new RingtoneActionCallback() {
                        @Override
                        public void onResult(boolean suc, RingtonesInfo info) {
                            SecondaryBroadcast.send(WallpaperDetailsActivity.this, 1003, 2);
                        }
                    });
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // The new file is applied through the same two callbacks as in the local
                    // branch of setAsWallpaper.
                    WallpaperSetTask.setWallpaper(ringtone.getPath(), new WallpaperSetCallback() {
                        @Override
                        public void onIntentReady(Intent intent) {
                            if(intent != null){
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    RingtoneApplication.getInstance().startActivity(intent);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            if(bitmap != null){
                                try {
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(RingtoneApplication.getInstance());
                                    wallpaperManager.setBitmap(bitmap);
                                    Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Reports a download stat with the item's resource id, followed by the success
                    // analytics event.
                    StatsReporter.report(2, ringtone.getResourceid());
                    MobclickAgent.onEvent(WallpaperDetailsActivity.this, "wallpaper_download_success");
                } catch (Exception e) {
                }
            }
        }
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Clearing the flag on pause lets a later tap start the download again.
            downloading = false;
        }
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A queued task also counts as downloading, so repeated taps stay blocked while it
            // waits.
            downloading = true;
        }
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // An error, reported after the automatic retries, clears the flag and closes the
            // dialog so the user can try again.
            downloading = false;
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            if (LogUtil.enabled) {
                LogUtil.logError("debug", "Throwable: " + e.getMessage());
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
}
