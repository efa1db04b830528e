/*
 * Binds wallpaper rows and applies a chosen wallpaper. A tap on a row's setting view goes through
 * applyWallpaper. An item with a stored path goes straight to WallpaperSetTask; otherwise, once
 * storage permission is held, startDownload fetches the image with FileDownloader into the
 * wallpaper directory. The shared downloadListener then records the file path, saves the item and
 * sets the wallpaper from it. WallpaperSetTask answers through callback with either an Intent to
 * launch or a Bitmap to set. progressDialog is shown during the download and closed on error or
 * completion.
 */
package com.lorranix.freeringtones.adapter.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.permission.PermissionCallback;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.activity.WallpaperDetailsActivity;
import com.lorranix.freeringtones.adapter.base.BaseAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.dialog.DialogHelper;
import com.lorranix.freeringtones.data.ringtone.RingtoneActionCallback;
import com.lorranix.freeringtones.tasks.ringtone.BooleanResultListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.stats.report.StatsReporter;
import com.lorranix.freeringtones.wallpaper.set.WallpaperSetCallback;
import com.lorranix.freeringtones.wallpaper.set.WallpaperSetTask;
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

public class WallpaperAdapter extends BaseAdapter<RingtonesInfo> {

    private Activity activity;

    private ProgressDialog progressDialog;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException. One
     * progress dialog, created here with an empty message, is reused for every download.
     */
    public WallpaperAdapter(Context context) {
        super(context);
        this.activity = (Activity) context;
        progressDialog = DialogHelper.createProgressDialog(activity, "");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WallpaperViewHolder vh = (WallpaperViewHolder) holder;
        if (vh != null) {
            final RingtonesInfo ringtone = items.get(position);
            if (ringtone != null) {
                // The creator gets a "by " prefix, so creator "studio" shows as "by studio".
                vh.authorView.setText("by " + ringtone.getCreator());
                vh.titleView.setText(ringtone.getName());

                // The icon follows the item's isIsfavor flag, and both branches set it, so a
                // recycled holder always gets the right icon.
                if (ringtone.isIsfavor()) {
                    vh.favorView.setImageResource(R.drawable.ic_favorite_select_24dp);
                } else {
                    vh.favorView.setImageResource(R.drawable.ic_favorite_outline_black_24dp);
                }
                // Only the small image is loaded into the card; startDownload fetches the file
                // from getResource.
                ImageDisplay.loadImage(activity, ringtone.getSmallimg(), vh.imageView);

                // Removes the row at once and rebinds the rest, so their captured positions match
                // again. It then calls removeFavorite and broadcasts type code 2 with whether the
                // list is now empty.
                vh.favorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (items != null && items.size() > 0) {
                                if (items.size() > position) {
                                    items.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(0, items.size());
                                }
                            }
                            RingtoneTasks.removeFavorite(ringtone, new BooleanResultListener() {
                                @Override
                                public void onResult(boolean bResult) {
                                    boolean empty = false;
                                    if (items != null && items.size() <= 0) {
                                        empty = true;
                                    }
                                    PrimaryBroadcast.sendLastOne(activity, empty, 2);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // FLAG_ACTIVITY_NEW_TASK is added to the details intent, and the item goes under
                // the "ringtone_details" key.
                vh.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent toDetails = new Intent(activity, WallpaperDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", ringtone);
                        toDetails.putExtras(bundle);
                        toDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(toDetails);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                vh.settingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyWallpaper(ringtone);
                    }
                });
            }
        }
    }

    private class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private CardView clickView;
        private ImageView imageView;
        private TextView titleView;
        private TextView authorView;
        private TextView ccoView;
        private ImageView favorView;
        private LinearLayout infoLayout;
        private FrameLayout settingView;

        /**
         * Looks up the row's views once and sets the default typeface on the title, cco and author
         * views.
         */
        public WallpaperViewHolder(View itemView) {
            super(itemView);
            Typeface load = FontUtils.loadDefaultTypeface();
            clickView = itemView.findViewById(R.id.wallpaper_click);
            imageView = itemView.findViewById(R.id.wallpaper_image);
            authorView = itemView.findViewById(R.id.wallpaper_author);
            favorView = itemView.findViewById(R.id.wallpaper_favor);
            infoLayout = itemView.findViewById(R.id.wallpaper_ll);
            titleView = itemView.findViewById(R.id.wallpaper_title);
            ccoView = itemView.findViewById(R.id.wallpaper_cco);
            settingView = itemView.findViewById(R.id.wallpaper_setting);
            titleView.setTypeface(load);
            ccoView.setTypeface(load);
            authorView.setTypeface(load);
        }
    }

    /**
     * A null item does nothing, and a non-empty path skips the download entirely. Without storage
     * permission, the download waits for the grant; a denial does nothing, so no dialog appears.
     */
    private void applyWallpaper(final RingtonesInfo ringtone) {
        if (ringtone != null) {
            if (ringtone.getPath() != null &&
                    !"".equals(ringtone.getPath())) {
                WallpaperSetTask.setWallpaper(ringtone.getPath(), callback);
            } else {
                if (PermissionUtil.hasStoragePermissions(activity)) {
                    startDownload(ringtone);
                } else {
                    PermissionUtil.requestStoragePermissions(activity, new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> granted, boolean isAll) {
                            startDownload(ringtone);
                        }

                        @Override
                        public void onDenied(List<String> denied, boolean isAll) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the target name from the item's name and resource id: name "Sunset" with id 42 gives
     * "Sunset_42.jpg" before sanitizeFileName, and the file goes in the wallpaper directory. The
     * item goes along as tag 0, because one shared listener serves every download and must know
     * which item finished.
     */
    private void startDownload(RingtonesInfo ringtone) {
        if (ringtone != null) {
            if (progressDialog != null) {
                // The dialog stays up until downloadListener's error or completed callback closes
                // it.
                progressDialog.show();
            }
            String fileName = ringtone.getName() + "_" + ringtone.getResourceid() + ".jpg";
            fileName = AppUtils.sanitizeFileName(fileName);
            File fileParent = new File(FileUtils.getWallpaperDirectory());
            String filePath = fileParent.getPath() + "/" + fileName;
            if (LogUtil.enabled)
                LogUtil.logError("wbb", "filePath: " + filePath);

            // setAutoRetryTimes(4) lets the library retry a failed download up to four times
            // before error is called.
            FileDownloader.getImpl()
                    .create(ringtone.getResource())
                    .setPath(filePath)
                    .setTag(0, ringtone)
                    .setListener(downloadListener)
                    .setAutoRetryTimes(4)
                    .start();

            // Records an analytics event when the download starts; the success event is sent from
            // completed.
            MobclickAgent.onEvent(activity, "wallpaper_download_start");
        }
    }

    /**
     * Only error and completed do anything; the other states are ignored, so the dialog is the
     * only sign of progress.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The message is logged only when logging is enabled, then the dialog is closed. The
            // dismiss call is wrapped in try, so a failure there is only printed.
            if (LogUtil.enabled) LogUtil.logError("wbb", "Throwable: " + e.getMessage());
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        }

        // Reads task.getTag(0) as the RingtonesInfo and records task.getTargetFilePath() as its
        // path. It then saves the item, closes the dialog and sets the wallpaper from that path.
        @Override
        protected void completed(BaseDownloadTask task) {
            RingtonesInfo info = (RingtonesInfo) task.getTag(0);
            if (info != null) {
                try {
                    info.setPath(task.getTargetFilePath());
                    // The broadcast goes out once saveRingtone reports, whatever bResult is. The
                    // wallpaper is set right away, without waiting for the save.
                    com.lorranix.freeringtones.data.ringtone.RingtoneTasks.saveRingtone(info, new RingtoneActionCallback() {
                        @Override
                        public void onResult(boolean bResult, RingtonesInfo info) {
                            SecondaryBroadcast.send(activity, 1003, 2);
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Sets the wallpaper from the new path, then reports the item's resource id to
                    // StatsReporter.
                    WallpaperSetTask.setWallpaper(info.getPath(), callback);
                    StatsReporter.report(2, info.getResourceid());
                    MobclickAgent.onEvent(activity, "wallpaper_download_success");
                } catch (Exception er) {
                }
            }
        }
    };

    /**
     * Receives WallpaperSetTask's result for both the direct-path route and the download route.
     * Both branches use the application context, so neither depends on the activity.
     */
    private WallpaperSetCallback callback = new WallpaperSetCallback() {
        @Override
        public void onIntentReady(Intent intent) {
            if (intent != null) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
                    // application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RingtoneApplication.getInstance().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            if (bitmap != null) {
                try {
                    // Sets the bitmap as the system wallpaper, then shows a short toast; any
                    // exception is only printed.
                    WallpaperManager wm = WallpaperManager.getInstance(RingtoneApplication.getInstance());
                    wm.setBitmap(bitmap);
                    Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
