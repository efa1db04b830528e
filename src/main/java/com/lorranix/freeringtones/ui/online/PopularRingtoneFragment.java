/*
 * Shows the list that PageLoaderTasks loads under the key "popular", one page at a time, in a
 * vertical LRecyclerView. The currentPage counter drives every request. onCreateViewLazy asks for
 * page 1, each scroll to the end asks for the next page, and the retry card resets the counter to
 * 1. The page callback feeds a PopularRingtonesAdapter and either reports the page size or ends
 * paging. Broadcasts carrying codes 1000 and 1 update only the loaded items: an update runs
 * markFavorites and a download resolves paths. onDestroy releases both receivers and the adapter's
 * listener.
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
import com.lorranix.freeringtones.adapter.wallpaper.PopularRingtonesAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.receivers.LocalBroadcastReceiver;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.data.ringtone.RingtoneListCallback;
import com.lorranix.freeringtones.tasks.list.PageListener;
import com.lorranix.freeringtones.tasks.list.PageLoaderTasks;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneListListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.util.ArrayList;

/**
 * Fragment showing a paged list of popular ringtones.
 *
 * <p>Loads further pages on scroll, offers a retry when nothing could be loaded and refreshes
 * the shown items when favorites or downloads change.</p>
 */
public class PopularRingtoneFragment extends LazyFragment {

    /**
     * The page the next loadPage call requests. It starts at 1, is raised only after a page
     * returned rows, and is reset to 1 by the retry card.
     */
    private int currentPage = 1;
    private Activity activity;
    private LRecyclerView recyclerView;
    private PopularRingtonesAdapter ringtoneAdapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private CardView retryCard;
    /**
     * Assigned in registerReceivers and checked for null in onDestroy, so teardown also works when
     * no view was created.
     */
    private LocalBroadcastReceiver updateReceiver;
    private LocalBroadcastReceiver downloadReceiver;
    private TextView emptyText;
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
        // This text is seen only when a load came back empty while the adapter held no rows, which
        // is why it carries the no-internet message.
        emptyText.setText(R.string.Unable_to_access_internet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh is disabled, but load-more stays enabled until a page reports
        // hasNextPage as false. Each trigger calls loadPage with the current counter.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });

        // The adapter gets the recycler view as well as the activity, and registers a listener
        // that onDestroy later releases.
        ringtoneAdapter = new PopularRingtonesAdapter(activity, recyclerView);
        lRecyclerAdapter = new LRecyclerViewAdapter(ringtoneAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);

        // Registering before the first request lets favorite and download changes reach the list
        // even while page 1 is still loading.
        registerReceivers();
        loadPage();

        // Retry goes back to page 1, so loadPage shows the progress bar and hides the empty layout
        // again before requesting.
        retryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                loadPage();
            }
        });
    }

    /**
     * Requests currentPage under the "popular" key. Only page 1 toggles the progress bar and empty
     * layout, and later pages show through the list's load-more footer. Example: after pages 1 to
     * 3 filled the list, currentPage is 4, and the next scroll to the end asks for page 4.
     */
    private void loadPage() {
        if (currentPage == 1) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        PageLoaderTasks.startLoad("popular", currentPage, new PageListener() {
            @Override
            public void onPageLoaded(ArrayList<RingtonesInfo> ringtones, boolean hasNextPage) {
                // Hidden on every result, even for later pages where it was not visible.
                progressBar.setVisibility(View.GONE);

                if (ringtones != null && ringtones.size() > 0)
                {
                    // Pages are handed over with false, and refreshComplete receives this page's
                    // count, for example refreshComplete(15) when 15 items arrived.
                    ringtoneAdapter.setItems(ringtones, false);
                    ringtoneAdapter.notifyDataSetChanged();

                    // A hasNextPage of false ends paging: load-more is marked finished and switched
                    // off.
                    if (hasNextPage) {
                        recyclerView.refreshComplete(ringtones.size());
                    } else {
                        recyclerView.setNoMore(true);
                        recyclerView.setLoadMoreEnabled(false);
                    }

                    // Raised only when rows arrived, so an empty page keeps its number and is
                    // requested again.
                    currentPage++;
                }
                else
                {
                    // With an empty result and a hasNextPage of true, the list is told that no new
                    // items came. Otherwise the empty view and retry card appear only if nothing is
                    // shown yet, so a failed later page keeps the earlier rows and is marked done,
                    // and a later scroll asks for it again.
                    if (hasNextPage) {
                        recyclerView.refreshComplete(0);
                    } else if (ringtoneAdapter != null && ringtoneAdapter.getSize() <= 0) {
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
     * A favorites change does not refetch pages. The loaded items go to
     * RingtoneTasks.markFavorites, and the listener only redraws, keeping the scroll position and
     * currentPage.
     */
    private void refreshAfterUpdate() {
        try {
            if (ringtoneAdapter != null && ringtoneAdapter.getItems() != null)
            {
                RingtoneTasks.markFavorites(ringtoneAdapter.getItems(), new RingtoneListListener() {
                    @Override
                    public void onListLoaded(ArrayList<RingtonesInfo> wallpapers) {
                        if (ringtoneAdapter != null)
                            ringtoneAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A download change sends the loaded items to the data-layer resolvePaths, named in full
     * because the tasks RingtoneTasks is imported. The callback ignores the list it receives and
     * redraws the adapter.
     */
    private void refreshAfterDownload() {
        try {
            if (ringtoneAdapter != null && ringtoneAdapter.getItems() != null)
            {
                com.lorranix.freeringtones.data.ringtone.RingtoneTasks.resolvePaths(ringtoneAdapter.getItems(), new RingtoneListCallback() {
                    @Override
                    public void onRingtonesLoaded(ArrayList<RingtonesInfo> ringtones) {
                        if (ringtoneAdapter != null)
                            ringtoneAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listeners act only when the intent carries the codes 1000 and 1. Broadcasts on the same
     * actions with other codes are ignored.
     */
    private void registerReceivers() {
        updateReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (PrimaryBroadcast.matches(intent, 1000, 1))
                {
                    refreshAfterUpdate();
                }
            }
        });

        downloadReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (SecondaryBroadcast.matches(intent, 1000, 1)) {
                    refreshAfterDownload();
                }
            }
        });

        // Registered with the app-local LocalBroadcastManager, so only intents sent through it
        // inside the app arrive here.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(updateReceiver,
                        new IntentFilter(ReceiverActions.UPDATE_ACTION));

        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(downloadReceiver,
                        new IntentFilter(ReceiverActions.DOWNLOAD_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /* Unregister our receivers */
        if (updateReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);

        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);

        // Releases the listener the adapter registered when it was built with the recycler view,
        // after both receivers have been unregistered.
        if (ringtoneAdapter != null)
            ringtoneAdapter.unregisterListener();
    }
}
