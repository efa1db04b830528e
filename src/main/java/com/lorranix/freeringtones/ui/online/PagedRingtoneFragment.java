/*
 * Shows a paged list from RingtoneListLoader in a vertical LRecyclerView, requesting one page at a
 * time from the currentPage counter. The first request comes from onCreateViewLazy. Each scroll to
 * the end calls loadPage again, and the retry card resets the counter to 1. The page callback
 * fills a wallpaper WallpaperAdapter, tells the list how many rows arrived or that paging is over,
 * and shows the empty view only when nothing is shown. Broadcasts carrying codes 1000 and 2 only
 * update the loaded items in place: an update runs markFavorites and a download resolves paths,
 * and neither reloads pages.
 */
package com.lorranix.freeringtones.ui.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.shizhefei.fragment.LazyFragment;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.adapter.wallpaper.WallpaperAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.receivers.LocalBroadcastReceiver;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.data.ringtone.RingtoneListCallback;
import com.lorranix.freeringtones.tasks.list.PageListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneListListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.ringtone.list.RingtoneListLoader;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.util.ArrayList;

/**
 * Fragment displaying a paged wallpaper list.
 *
 * <p>Handles pagination, retry, and loading indicators using {@code RingtoneListLoader} and
 * refreshes the shown items when favorites or downloads change.</p>
 */
public class PagedRingtoneFragment extends LazyFragment {

    /**
     * The next page to request, starting at 1. It advances only after a page returned rows, so an
     * empty result is requested again on the next load-more, and the retry card puts it back to 1.
     */
    private int currentPage = 1;
    private Activity activity;
    private LRecyclerView recyclerView;
    private WallpaperAdapter wallpaperAdapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    private ProgressBar progressBar;
    /**
     * Null until registerReceivers runs. onDestroy checks for null before unregistering.
     */
    private LocalBroadcastReceiver updateReceiver;
    private LocalBroadcastReceiver downloadReceiver;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private CardView retryCard;
    private TextView retryText;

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
        emptyText = (TextView) findViewById(R.id.empty_text);
        retryCard = (CardView) findViewById(R.id.retry_click);
        retryText = (TextView) findViewById(R.id.retry_text);
        Typeface tf = FontUtils.loadDefaultTypeface();
        emptyText.setTypeface(tf);
        retryText.setTypeface(tf);
        // The empty view here carries the no-internet text, since it is only shown when a load
        // returned nothing and no rows exist.
        emptyText.setText(R.string.Unable_to_access_internet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh is off but load-more stays on. Each time the end of the list is reached,
        // loadPage runs with the current counter.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });

        wallpaperAdapter = new WallpaperAdapter(activity);
        lRecyclerAdapter = new LRecyclerViewAdapter(wallpaperAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);

        // Receivers are registered before the first page is requested, so favorite or download
        // changes during that first load already reach refreshAfterUpdate and
        // refreshAfterDownload.
        registerReceivers();
        loadPage();

        // Retrying restarts from page 1, and loadPage then shows the progress bar and hides the
        // empty layout before asking again.
        retryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                loadPage();
            }
        });
    }

    /**
     * Only page 1 shows the full-screen progress bar and hides the empty layout. Later pages rely
     * on the list's own load-more footer. Example: after pages 1 and 2 each returned rows,
     * currentPage is 3, and the next scroll to the end requests page 3.
     */
    private void loadPage() {
        if (currentPage == 1) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        RingtoneListLoader.loadList(currentPage, new PageListener() {
            @Override
            public void onPageLoaded(ArrayList<RingtonesInfo> ringtones, boolean hasNextPage) {
                // Hidden after every result, including later pages where it was never shown.
                progressBar.setVisibility(View.GONE);

                if (ringtones != null && ringtones.size() > 0)
                {
                    // The page is passed with false, unlike the true used by the favorites
                    // fragments. On the next line, refreshComplete gets the page's own count, for
                    // example refreshComplete(20) for a page of 20 items.
                    wallpaperAdapter.setItems(ringtones, false);
                    wallpaperAdapter.notifyDataSetChanged();

                    // A hasNextPage of false marks the last page, so load-more is flagged finished
                    // and disabled.
                    if (hasNextPage) {
                        recyclerView.refreshComplete(ringtones.size());
                    } else {
                        recyclerView.setNoMore(true);
                        recyclerView.setLoadMoreEnabled(false);
                    }

                    // Incremented only here, after rows arrived, so a page that came back empty
                    // keeps its number and is retried.
                    currentPage++;
                }
                else
                {
                    // With an empty result and a hasNextPage of true, the list is told that zero
                    // items came. Otherwise the empty view and retry card are shown only when the
                    // adapter holds no rows, so earlier pages stay visible after a failed later
                    // one, and that page is marked done so a later scroll asks for it again.
                    if (hasNextPage) {
                        recyclerView.refreshComplete(0);
                    } else if (wallpaperAdapter != null && wallpaperAdapter.getSize() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        retryCard.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.refreshComplete(0);
                    }
                }
            }
        });
    }

    /**
     * On a favorites change, the loaded items go to RingtoneTasks.markFavorites and the listener
     * only redraws. The pages already fetched and currentPage stay untouched.
     */
    private void refreshAfterUpdate() {
        try {
            if (wallpaperAdapter != null && wallpaperAdapter.getItems() != null)
            {
                RingtoneTasks.markFavorites(wallpaperAdapter.getItems(), new RingtoneListListener() {
                    @Override
                    public void onListLoaded(ArrayList<RingtonesInfo> wallpapers) {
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
     * On a download change, the same items go to the data-layer resolvePaths, written with its
     * full name because the tasks RingtoneTasks is imported. The callback ignores its list
     * argument and just redraws.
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
     * Both listeners require the codes 1000 and 2, so broadcasts on the same actions that carry
     * other codes are skipped. The log calls run only when LogUtil.enabled is true.
     */
    private void registerReceivers() {
        updateReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (PrimaryBroadcast.matches(intent, 1000, 2))
                {
                    if (LogUtil.enabled)
                        LogUtil.logError("wbb","热门壁纸更新收藏");
                    refreshAfterUpdate();
                }
            }
        });

        downloadReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (SecondaryBroadcast.matches(intent, 1000, 2)) {
                    if (LogUtil.enabled)
                        LogUtil.logError("wbb","热门壁纸更新下载");
                    refreshAfterDownload();
                }
            }
        });

        // Registered with the app-local LocalBroadcastManager, so only intents sent through it
        // within the app arrive here.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(updateReceiver,
                        new IntentFilter(ReceiverActions.UPDATE_ACTION));

        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(downloadReceiver,
                        new IntentFilter(ReceiverActions.DOWNLOAD_ACTION));
    }

    /**
     * Releases the two receivers. No adapter listener is unregistered in this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        /* Unregister our receivers */
        if (updateReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);

        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
    }
}
