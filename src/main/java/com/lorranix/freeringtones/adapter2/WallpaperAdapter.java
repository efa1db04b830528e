/*
 * Shows a list of downloaded wallpapers, each row with a thumbnail, title and creator. The delete
 * button removes the row at once, then deletes the stored record and broadcasts whether the list
 * is now empty. Tapping the card opens the details screen. The setting button applies the
 * wallpaper from its local path, or, if there is none yet, downloads it once storage permission is
 * granted. One progress dialog and one download listener are shared by every download. Each task
 * carries its item in tag 0, so the listener can save the path, apply the image and report the
 * download.
 */
package com.lorranix.freeringtones.adapter2;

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

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lib.permission.PermissionCallback;
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.activity.WallpaperDetailsActivity;
import com.lorranix.freeringtones.adapter.base.BaseAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.data.ringtone.RingtoneActionCallback;
import com.lorranix.freeringtones.data.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.stats.report.StatsReporter;
import com.lorranix.freeringtones.wallpaper.set.WallpaperSetCallback;
import com.lorranix.freeringtones.wallpaper.set.WallpaperSetTask;
import com.lorranix.freeringtones.dialog.DialogHelper;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.FileUtils;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.ImageDisplay;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.PermissionUtil;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.io.File;
import java.util.List;

public class WallpaperAdapter extends BaseAdapter<RingtonesInfo> {

    private ProgressDialog progressDialog;
    private Activity mActivity;

    public WallpaperAdapter(Context context) {
        super(context);

        // The context must be an Activity; any other context throws ClassCastException here.
        mActivity = (Activity)context;

        // One dialog with an empty message is created per adapter and reused for every download it
        // starts.
        this.progressDialog = DialogHelper.createProgressDialog(mActivity, "");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new WallpaperViewHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates WallpaperViewHolder, so this cast always holds.
        WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
        if (wallpaperViewHolder != null) {
            final RingtonesInfo info = items.get(position);
            if (info != null) {

                wallpaperViewHolder.authorText.setText("by "+info.getCreator());
                wallpaperViewHolder.titleText.setText(info.getName());
                // On this list the favor button shows a delete icon, and its click handler removes
                // the item.
                wallpaperViewHolder.favorButton.setImageResource(R.drawable.ic_delete_white_24dp);
                ImageDisplay.loadImage(mActivity, info.getSmallimg(), wallpaperViewHolder.thumbnail);

                wallpaperViewHolder.favorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // position was captured when the row was bound; this bounds check
                            // skips the removal when it is stale. For example, with 3 items,
                            // removing index 2 leaves size 2, so a second tap still holding index
                            // 2 does not remove anything, but the delete below still runs.
                            if (null != items && items.size() > 0 && items.size() > position) {
                                items.remove(position);
                                notifyItemRemoved(position);
                                // Rebinding every remaining row refreshes each captured position;
                                // after removing index 0 of 3, the former index 1 is rebound with
                                // position 0.
                                notifyItemRangeChanged(0, items.size());
                            }
                            // The success flag is ignored; the broadcast goes out either way.
                            RingtoneTasks.deleteRingtone(info, new RingtoneActionCallback() {
                                @Override
                                public void onResult(boolean success, RingtonesInfo info) {
                                    boolean isLast = false;
                                    // isLast is true only when the removal left the list empty.
                                    if (null != items && items.size() <= 0) {
                                        isLast = true;
                                    }
                                    SecondaryBroadcast.sendLastOne(mActivity, isLast, 2);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                wallpaperViewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WallpaperDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The item travels under the key "ringtone_details", which the details
                        // screen must read with the same key.
                        bundle.putParcelable("ringtone_details", info);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                wallpaperViewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOrDownload(info);
                    }
                });
            }
        }
    }

    /**
     * A null or empty path means the file has not been downloaded, so the download starts, after a
     * permission request if needed; if permission is denied, nothing happens. Otherwise the local
     * file is applied directly.
     */
    private void openOrDownload(final RingtonesInfo info) {
        if (null != info) {
            if (info.getPath() == null || "".equals(info.getPath())) {
                if (PermissionUtil.hasStoragePermissions(mActivity)) {
                    downloadWallpaper(info);
                } else {
                    PermissionUtil.requestStoragePermissions(mActivity, new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> list, boolean b) {
                            downloadWallpaper(info);
                        }

                        @Override
                        public void onDenied(List<String> list, boolean b) {
                        }
                    });
                }
            } else {
                // The callback can deliver an Intent, started from the application context, or a
                // Bitmap, set through WallpaperManager.
                WallpaperSetTask.setWallpaper(info.getPath(), new WallpaperSetCallback() {
                    @Override
                    public void onIntentReady(Intent intent) {
                        if (null != intent) {
                            try {
                                // NEW_TASK is required because the intent is started from the
                                // application context, not from an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                RingtoneApplication.getInstance().startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (null != bitmap) {
                            try {
                                // If setBitmap throws, the exception is printed and no toast is
                                // shown.
                                WallpaperManager.getInstance(RingtoneApplication.getInstance()).setBitmap(bitmap);
                                Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the shared dialog, then downloads the file into the wallpaper directory. For name
     * "Sunset" and resource id 42, the file name starts as "Sunset_42.jpg" before sanitizing, so
     * the same item always maps to the same path.
     */
    private void downloadWallpaper(RingtonesInfo info) {
        if (null != info) {
            if (null != progressDialog) {
                progressDialog.show();
            }
            String realname = AppUtils.sanitizeFileName(info.getName() + "_" + info.getResourceid() + ".jpg");
            String savePath = new File(FileUtils.getWallpaperDirectory()).getPath() + "/" + realname;

            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "filePath: " + savePath);
            }

            // Tag key 0 carries the item so the shared listener knows which wallpaper finished; a
            // failed download is retried up to 4 times before error() is called.
            FileDownloader.getImpl().create(info.getResource())
                    .setPath(savePath)
                    .setTag(0, info)
                    .setListener(downloadListener)
                    .setAutoRetryTimes(4)
                    .start();

            // This event counts attempts; success is logged separately in completed().
            MobclickAgent.onEvent(mActivity, "wallpaper_download_start");
        }
    }

    /**
     * The one listener serves every download from this adapter, and each callback gets its item
     * from tag 0 of the task.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            RingtonesInfo info = (RingtonesInfo) task.getTag(0);
            if (info != null) {
                try {
                    // The path is set on the same object the row's click listener holds, so later
                    // taps on that row apply the file instead of downloading it again.
                    info.setPath(task.getTargetFilePath());
                    RingtoneTasks.saveRingtone(info, new RingtoneActionCallback() {
                        @Override
                        public void onResult(boolean success, RingtonesInfo item) {
                            // This broadcast is sent whether or not saving succeeded.
                            SecondaryBroadcast.send(mActivity, 1003, 2);
                        }
                    });
                    // The dialog is closed as soon as the save starts, without waiting for its
                    // callback.
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }

                    // The wallpaper is applied right after the download, by the same
                    // intent-or-bitmap path as openOrDownload.
                    WallpaperSetTask.setWallpaper(info.getPath(), new WallpaperSetCallback() {
                        @Override
                        public void onIntentReady(Intent intent) {
                            if (null != intent) {
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    RingtoneApplication.getInstance().startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            if (null != bitmap) {
                                try {
                                    WallpaperManager.getInstance(RingtoneApplication.getInstance()).setBitmap(bitmap);
                                    Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                    // The stats report and the success event run after the apply request starts,
                    // not after the wallpaper is in place.
                    StatsReporter.report(2, info.getResourceid());

                    MobclickAgent.onEvent(mActivity, "wallpaper_download_success");
                } catch (Exception ex) {
                }
            }
        }

        // warn, pending, progress and paused are ignored, so the dialog shows no progress and
        // stays up until completed() or error().
        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        // This runs once the retries are used up. It closes the dialog and logs the message only
        // when logging is on. The item's path stays unset, so the next tap starts the download
        // again.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "Throwable: " + e.getMessage());
            }

            try {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Looks up the row's views once per holder and applies the default typeface to the title,
     * license and author texts, so binding only sets content.
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private ImageView thumbnail;
        private TextView titleText;
        private TextView authorText;
        private CardView card;
        private ImageView favorButton;
        private TextView licenseText;
        private FrameLayout settingButton;

        public WallpaperViewHolder(View itemView) {
            super(itemView);

            Typeface typeface = FontUtils.loadDefaultTypeface();

            card = itemView.findViewById(R.id.wallpaper_click);
            thumbnail = itemView.findViewById(R.id.wallpaper_image);
            authorText = itemView.findViewById(R.id.wallpaper_author);
            favorButton = itemView.findViewById(R.id.wallpaper_favor);
            container = itemView.findViewById(R.id.wallpaper_ll);
            titleText = itemView.findViewById(R.id.wallpaper_title);
            licenseText = itemView.findViewById(R.id.wallpaper_cco);
            settingButton = itemView.findViewById(R.id.wallpaper_setting);

            titleText.setTypeface(typeface);
            licenseText.setTypeface(typeface);
            authorText.setTypeface(typeface);
        }
    }
}
