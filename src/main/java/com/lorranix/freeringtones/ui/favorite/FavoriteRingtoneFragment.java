/*
 * Shows the stored favorites list requested with argument 1 in a vertical LRecyclerView, built the
 * first time LazyFragment calls onCreateViewLazy. The view setup wraps a RingtonesAdapter in an
 * LRecyclerViewAdapter, fills it through loadRingtones and then subscribes two local broadcast
 * receivers. A matching update broadcast reloads the whole list. A matching download broadcast
 * keeps the rows, resolves paths on the current items and redraws. The activity captured in
 * onAttach serves the layout manager, the adapter and every LocalBroadcastManager call, and
 * onDestroy releases both receivers and the adapter's listener.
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
import com.lorranix.freeringtones.adapter.media.RingtonesAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.receivers.LocalBroadcastReceiver;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.data.ringtone.RingtoneListCallback;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneListListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.PrimaryBroadcast;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.util.ArrayList;

/**
 * Fragment showing favorite ringtones.
 *
 * <p>Reloads the list when the favorites change and refreshes the shown items when the
 * download state changes.</p>
 */
public class FavoriteRingtoneFragment extends LazyFragment {

    /**
     * Set in onAttach from the hosting context, so a host that is not an Activity fails the cast
     * there. onDestroy also uses it to reach LocalBroadcastManager when unregistering.
     */
    private Activity activity;
    private LRecyclerView recyclerView;
    private RingtonesAdapter ringtoneAdapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    private ProgressBar progressBar;
    /**
     * These stay null until registerReceivers runs at the end of onCreateViewLazy. onDestroy
     * checks them for null, so it also copes with a fragment whose lazy view was never created.
     */
    private LocalBroadcastReceiver ringtoneUpdateReceiver;
    private LocalBroadcastReceiver ringtoneDownloadReceiver;
    private LinearLayout emptyLayout;
    private TextView emptyText;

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
        Typeface tf = FontUtils.loadDefaultTypeface();
        emptyText.setTypeface(tf);
        emptyText.setText(R.string.No_ringtone_please_add_your_favorite);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ringtoneAdapter = new RingtonesAdapter(activity,recyclerView);
        lRecyclerAdapter = new LRecyclerViewAdapter(ringtoneAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        // Pull-to-refresh and load-more are both off. The favorites arrive as one complete list,
        // and a reload happens only on an update broadcast.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        // The list is requested before the receivers are registered. From then on, each matching
        // update broadcast starts another full load.
        loadRingtones();
        registerReceivers();
    }

    /**
     * Requests the list with argument 1. In the listener it hides the progress bar and replaces
     * the adapter contents, passing true to setItems in both branches, whereas the paged fragments
     * pass false.
     */
    private void loadRingtones() {
        RingtoneTasks.loadRingtoneList(1, new RingtoneListListener() {
            @Override
            public void onListLoaded(ArrayList<RingtonesInfo> ringtones) {
                progressBar.setVisibility(View.GONE);

                // A null list is handled like an empty one. Both show the empty layout and give
                // the adapter a fresh empty list, so rows from an earlier load disappear once the
                // last favorite is gone.
                if (ringtones != null && ringtones.size() > 0)
                {
                    ringtoneAdapter.setItems(ringtones,true);
                    ringtoneAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                }
                else
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ringtoneAdapter.setItems(new ArrayList<RingtonesInfo>(), true);
                    ringtoneAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Keeps the current rows and hands the adapter's own items to the data-layer
     * RingtoneTasks.resolvePaths. That class differs from the imported tasks RingtoneTasks, hence
     * the full name. The callback ignores its list argument and only redraws, so whatever changes
     * on screen comes from the adapter's items.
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
     * One receiver per action. Each further filters with the codes 1001 and 1, so broadcasts on
     * the same action that carry other codes are ignored here.
     */
    private void registerReceivers() {
        ringtoneUpdateReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (PrimaryBroadcast.matches(intent, 1001, 1))
                {
                    loadRingtones();
                }
            }
        });

        ringtoneDownloadReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (SecondaryBroadcast.matches(intent, 1001, 1)) {
                    refreshAfterDownload();
                }
            }
        });

        // Registered with the app-local LocalBroadcastManager, so only intents sent through that
        // same manager reach these receivers.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(ringtoneUpdateReceiver,
                        new IntentFilter(ReceiverActions.UPDATE_ACTION));

        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(ringtoneDownloadReceiver,
                        new IntentFilter(ReceiverActions.DOWNLOAD_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /* Unregister our receivers */
        if (ringtoneUpdateReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(ringtoneUpdateReceiver);

        if (ringtoneDownloadReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(ringtoneDownloadReceiver);

        // The adapter was built with the recycler view and registered a listener of its own, which
        // is released here along with the receivers.
        if (ringtoneAdapter != null)
            ringtoneAdapter.unregisterListener();
    }
}
