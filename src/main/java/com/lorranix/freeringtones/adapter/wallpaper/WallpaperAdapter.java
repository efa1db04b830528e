/*
 * Shows wallpaper items as cards with a thumbnail, title, author and favorite toggle, and lets the
 * user open a details screen or apply the wallpaper. Applying goes through playOrDownload: an item
 * with a stored file path is applied at once, otherwise downloadWallpaper starts a FileDownloader
 * task, after a storage permission check. The single downloadListener picks the item back out of
 * the task tag, stores the local path, saves the item, dismisses the shared progress dialog and
 * then applies the file. Both routes hand the path to WallpaperSetTask, which answers with either
 * an Intent to launch or a Bitmap to set directly.
 */
package com.lorranix.freeringtones.adapter.wallpaper;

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
import com.lorranix.freeringtones.dialog.DialogHelper;
import com.lorranix.freeringtones.tasks.ringtone.BooleanResultListener;
import com.lorranix.freeringtones.data.ringtone.RingtoneActionCallback;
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

/**
 * Items come from BaseAdapter's items list, and rows are built from the item_wallpaper layout.
 */
public class WallpaperAdapter extends BaseAdapter<RingtonesInfo> {

    private Activity activity;
    /**
     * One dialog serves every download started from this adapter: downloadWallpaper shows it, and
     * the listener's completed or error callback dismisses it.
     */
    private ProgressDialog progressDialog;

    public WallpaperAdapter(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // needed for starting screens, permission requests and broadcasts.
        activity = (Activity) context;
        progressDialog = DialogHelper.createProgressDialog(activity, "");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        return new WallpaperViewHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        if (viewHolder != null) {
            final RingtonesInfo info = items.get(position);
            if (info != null) {
                viewHolder.authorView.setText("by " + info.getCreator());
                viewHolder.titleView.setText(info.getName());

                // The icon is set on every bind because holders are recycled and may still show
                // the previous item's state.
                if (info.isIsfavor()) {
                    viewHolder.favorView.setImageResource(R.drawable.ic_favorite_select_24dp);
                } else {
                    viewHolder.favorView.setImageResource(R.drawable.ic_favorite_outline_black_24dp);
                }

                ImageDisplay.loadImage(activity, info.getSmallimg(), viewHolder.imageView);

                // The toggle updates the icon and the in-memory flag before the storage task runs,
                // so the row changes at once whatever the task later reports.
                viewHolder.favorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info.isIsfavor()) {
                            viewHolder.favorView.setImageResource(R.drawable.ic_favorite_outline_black_24dp);
                            info.setIsfavor(false);
                            RingtoneTasks.removeFavorite(info, new BooleanResultListener() {
                                @Override
                                public void onResult(boolean result) {
                                    // The broadcast goes out whether result is true or false.
                                    PrimaryBroadcast.send(activity, 1000, 2);
                                }
                            });
                        } else {
                            viewHolder.favorView.setImageResource(R.drawable.ic_favorite_select_24dp);
                            info.setIsfavor(true);
                            RingtoneTasks.addFavorite(info, new BooleanResultListener() {
                                @Override
                                public void onResult(boolean result) {
                                    PrimaryBroadcast.send(activity, 1000, 2);
                                }
                            });
                        }
                    }
                });

                viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The details screen receives the whole item as a Parcelable under
                        // "ringtone_details".
                        Intent detailsIntent = new Intent(activity, WallpaperDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", info);
                        detailsIntent.putExtras(bundle);
                        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(detailsIntent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                // The setting area applies the wallpaper, downloading it first when no local file
                // is known.
                viewHolder.settingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playOrDownload(info);
                    }
                });
            }
        }
    }

    /**
     * A null or empty path means the item has not been downloaded yet; any other path is treated
     * as a local file ready to apply.
     */
    private void playOrDownload(RingtonesInfo info) {
        if (info != null) {
            if (info.getPath() == null || "".equals(info.getPath())) {
                if (PermissionUtil.hasStoragePermissions(activity)) {
                    downloadWallpaper(info);
                } else {
                    // If the user denies the permission, nothing happens: no download starts and
                    // no message is shown.
                    PermissionUtil.requestStoragePermissions(activity, new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> list, boolean all) {
                            downloadWallpaper(info);
                        }

                        @Override
                        public void onDenied(List<String> list, boolean all) {

                        }
                    });
                }
            } else {
                WallpaperSetTask.setWallpaper(info.getPath(), new WallpaperSetCallback() {
                    @Override
                    public void onIntentReady(Intent intent) {
                        // The intent is started from the application context rather than an
                        // Activity, which is why FLAG_ACTIVITY_NEW_TASK is added; a launch failure
                        // is only printed.
                        if (intent != null) {
                            try {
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
                                // The bitmap is set as the system wallpaper directly, and the
                                // toast appears only if setBitmap does not throw.
                                WallpaperManager.getInstance(RingtoneApplication.getInstance()).setBitmap(bitmap);
                                Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    private void downloadWallpaper(RingtonesInfo info) {
        if (info != null) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // Name and resource id are joined so items with the same name get different files,
            // e.g. "Sunset" with id 42 gives "Sunset_42.jpg" before sanitizeFileName is applied.
            String fileName = AppUtils.sanitizeFileName(info.getName() + "_" + info.getResourceid() + ".jpg");
            // Passing the directory through java.io.File normalizes it, dropping a trailing
            // separator, so joining with "/" does not produce a double slash.
            String storageDir = new File(FileUtils.getWallpaperDirectory()).getPath();
            String filePath = storageDir + "/" + fileName;

            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "filePath: " + filePath);
            }

            // The item is stored as tag 0 so the shared listener can tell which item a finished
            // task belongs to; the task retries up to 4 times before error is called.
            FileDownloader.getImpl().create(info.getResource())
                    .setPath(filePath)
                    .setTag(0, info)
                    .setListener(downloadListener)
                    .setAutoRetryTimes(4)
                    .start();

            // This event marks the start of a download; the success event is logged only in
            // completed.
            MobclickAgent.onEvent(activity, "wallpaper_download_start");
        }
    }

    /**
     * One listener instance handles every download task, so it keeps no per-download state and
     * relies only on the task tag.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            RingtonesInfo info = (RingtonesInfo) task.getTag(0);

            if (info != null) {
                try {
                    // The tag holds the same object bound to the row, so once its path is set,
                    // later taps on that row take the apply-directly branch in playOrDownload.
                    info.setPath(task.getTargetFilePath());
                    // This is the RingtoneTasks from the data package, not the imported one used
                    // for favorites; the broadcast is sent whether or not the save succeeds.
                    com.lorranix.freeringtones.data.ringtone.RingtoneTasks.saveRingtone(info, new RingtoneActionCallback() {
                        @Override
                        public void onResult(boolean successful, RingtonesInfo item) {
                            SecondaryBroadcast.send(activity, 1003, 2);
                        }
                    });

                    // The dialog closes before the wallpaper is applied, so any chooser screen or
                    // toast is not hidden behind it.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    WallpaperSetTask.setWallpaper(info.getPath(), new WallpaperSetCallback() {
                        @Override
                        public void onIntentReady(Intent intent) {
                            if (intent != null) {
                                try {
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
                                    WallpaperManager.getInstance(RingtoneApplication.getInstance()).setBitmap(bitmap);
                                    Toast.makeText(RingtoneApplication.getInstance(), R.string.Wallpaper_updated, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Stats and analytics are reported only after the save and apply calls have
                    // been issued without throwing.
                    StatsReporter.report(2, info.getResourceid());
                    MobclickAgent.onEvent(activity, "wallpaper_download_success");
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        // Progress, pending, paused and warn are not handled; the dialog stays up until completed
        // or error.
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
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable ex) {
            // On failure the dialog is closed, and the error is only logged, and only when logging
            // is enabled.
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "Throwable: " + ex.getMessage());
            }

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Looks up the row's views once per holder and applies the default typeface to the title, cco
     * and author text.
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private CardView clickView;
        private ImageView imageView, favorView;
        private TextView authorView;
        private LinearLayout layoutView;
        private TextView titleView, ccoView;
        private FrameLayout settingView;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = FontUtils.loadDefaultTypeface();
            clickView = itemView.findViewById(R.id.wallpaper_click);
            imageView = itemView.findViewById(R.id.wallpaper_image);
            authorView = itemView.findViewById(R.id.wallpaper_author);
            favorView = itemView.findViewById(R.id.wallpaper_favor);
            layoutView = itemView.findViewById(R.id.wallpaper_ll);
            titleView = itemView.findViewById(R.id.wallpaper_title);
            ccoView = itemView.findViewById(R.id.wallpaper_cco);
            settingView = itemView.findViewById(R.id.wallpaper_setting);
            titleView.setTypeface(typeface);
            ccoView.setTypeface(typeface);
            authorView.setTypeface(typeface);
        }
    }
}
