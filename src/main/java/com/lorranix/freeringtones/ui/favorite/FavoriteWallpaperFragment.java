/*
 * Shows the stored favorites list requested with argument 2 in a vertical LRecyclerView, built the
 * first time LazyFragment calls onCreateViewLazy. A media WallpaperAdapter wrapped in an
 * LRecyclerViewAdapter holds the rows. The receivers are registered before the first load.
 * Afterwards a matching update broadcast reloads the full list, and a matching download broadcast
 * resolves paths on the shown items and redraws. The activity from onAttach serves the layout
 * manager, the adapter and LocalBroadcastManager, and onDestroy unregisters both receivers.
 */
package com.lorranix.freeringtones.ui.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.shizhefei.fragment.LazyFragment;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.adapter.media.WallpaperAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.receivers.LocalBroadcastReceiver;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.data.ringtone.RingtoneListCallback;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneListListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.util.ArrayList;

/**
 * Fragment showing favorite wallpapers.
 *
 * <p>Reloads the list when the favorites change and refreshes the shown items when the
 * download state changes.</p>
 */
public class FavoriteWallpaperFragment extends LazyFragment {

    /**
     * Assigned in onAttach by casting the context. It is needed later by onDestroy to reach
     * LocalBroadcastManager, so it must outlive the view.
     */
    private Activity activity;
    private LRecyclerView recyclerView;
    private WallpaperAdapter wallpaperAdapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    private ProgressBar progressBar;
    /**
     * Null until registerReceivers runs in onCreateViewLazy. onDestroy checks for null, so it is
     * harmless when no view was ever built.
     */
    private LocalBroadcastReceiver wallpaperUpdateReceiver;
    private LocalBroadcastReceiver wallpaperDownloadReceiver;
    private LinearLayout emptyLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_wallpaper);

        recyclerView = (LRecyclerView) findViewById(R.id.fragment_ringtone_rlv);
        progressBar = (ProgressBar) findViewById(R.id.fragment_ringtone_pb);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Kept local because, unlike the ringtone favorites fragment, nothing else here touches
        // the empty text after setup.
        final TextView emptyText = (TextView) findViewById(R.id.empty_text);
        final Typeface tf = FontUtils.loadDefaultTypeface();
        emptyText.setTypeface(tf);
        emptyText.setText(R.string.No_wallpaper_please_add_your_favorite);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        wallpaperAdapter = new WallpaperAdapter(activity);
        lRecyclerAdapter = new LRecyclerViewAdapter(wallpaperAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        // Paging and pull-to-refresh are disabled. The favorites come as one list, and reloading
        // is driven only by the update broadcast.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        // Registering first means an update broadcast arriving while the first load is pending
        // already triggers another loadWallpapers call.
        registerReceivers();
        loadWallpapers();
    }

    /**
     * Requests the list with argument 2. The listener hides the progress bar and always replaces
     * the adapter contents with setItems(..., true), either the loaded rows or an empty list.
     */
    private void loadWallpapers() {
        RingtoneTasks.loadRingtoneList(2, new RingtoneListListener() {
            @Override
            public void onListLoaded(ArrayList<RingtonesInfo> wallpapers) {
                progressBar.setVisibility(View.GONE);

                // A null result counts as empty. The empty layout is shown and the adapter is
                // cleared, so removed favorites do not linger as rows from the previous load.
                if (wallpapers != null && wallpapers.size() > 0)
                {
                    wallpaperAdapter.setItems(wallpapers, true);
                    wallpaperAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                }
                else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    wallpaperAdapter.setItems(new ArrayList<RingtonesInfo>(), true);
                    wallpaperAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Does not reload. The adapter's current items go to the data-layer
     * RingtoneTasks.resolvePaths, written with its full name because the tasks RingtoneTasks is
     * imported. The callback discards its list argument and only redraws the adapter.
     */
    private void refreshAfterDownload() {
        try {
            if (wallpaperAdapter != null && wallpaperAdapter.getItems() != null)
            {
                com.lorranix.freeringtones.data.ringtone.RingtoneTasks.resolvePaths(wallpaperAdapter.getItems(), new RingtoneListCallback() {
                    @Override
                    public void onRingtonesLoaded(ArrayList<RingtonesInfo> wallpapers) {
                        if (wallpaperAdapter != null)
                            wallpaperAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listeners check the codes 1001 and 2 before acting, so broadcasts on these actions that
     * carry other codes are ignored. The log lines run only when LogUtil.enabled is set.
     */
    private void registerReceivers() {
        wallpaperUpdateReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (PrimaryBroadcast.matches(intent, 1001, 2))
                {
                    if (LogUtil.enabled)
                        LogUtil.logError("wbb","收藏壁纸更新收藏");
                    loadWallpapers();
                }
            }
        });

        wallpaperDownloadReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (SecondaryBroadcast.matches(intent, 1001, 2)) {
                    if (LogUtil.enabled)
                        LogUtil.logError("wbb","收藏壁纸更新下载");
                    refreshAfterDownload();
                }
            }
        });

        // Uses the app-local LocalBroadcastManager, so these receivers only see intents sent
        // through it.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(wallpaperUpdateReceiver,
                        new IntentFilter(ReceiverActions.UPDATE_ACTION));

        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(wallpaperDownloadReceiver,
                        new IntentFilter(ReceiverActions.DOWNLOAD_ACTION));
    }

    /**
     * Only the two receivers are released here. This adapter has no unregisterListener call,
     * unlike the ringtone favorites fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        /* Unregister our receivers */
        if (wallpaperUpdateReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wallpaperUpdateReceiver);

        if (wallpaperDownloadReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wallpaperDownloadReceiver);
    }
}
