/*
 * Shows the downloaded items of list type 2 with a WallpaperAdapter, reusing the same layout and
 * view ids as the ringtone list. Views are built lazily, then a local broadcast receiver is
 * registered and a first background load is started. Each result either replaces the adapter's
 * items or reveals the empty layout. onDestroy unregisters the receiver.
 */
package com.lorranix.freeringtones.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorranix.freeringtones.adapter2.WallpaperAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.data.ringtone.RingtoneListCallback;
import com.lorranix.freeringtones.data.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.receivers.LocalBroadcastReceiver;
import com.lorranix.freeringtones.receivers.ReceiverActions;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.util.ArrayList;

public class WallpaperFragment extends LazyFragment {
	private Activity activity;
	private LRecyclerView recyclerView;
	private ProgressBar progressBar;
	private LocalBroadcastReceiver receiver;
	private WallpaperAdapter ringtoneAdapter;
	private LRecyclerViewAdapter recyclerAdapter;
	private LinearLayout emptyLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity, or this cast throws; the activity is reused for the
		// adapter and the broadcast manager.
		activity = (Activity) context;
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_wallpaper);
		recyclerView = (LRecyclerView) findViewById(R.id.fragment_ringtone_rlv);
		progressBar = (ProgressBar) findViewById(R.id.fragment_ringtone_pb);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setTypeface(FontUtils.loadDefaultTypeface());
		emptyText.setText(R.string.No_File_Found);
		LinearLayoutManager manager = new LinearLayoutManager(activity);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLoadingMoreProgressStyle(-1);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The list view is given the LRecyclerViewAdapter wrapper, while item updates and change
		// notifications go to this inner adapter.
		ringtoneAdapter = new WallpaperAdapter(activity);
		recyclerAdapter = new LRecyclerViewAdapter(ringtoneAdapter);
		recyclerView.setAdapter(recyclerAdapter);
		// With refresh and load-more off, only a broadcast or the initial call changes the list.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadMoreEnabled(false);
		receiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.BroadcastListener() {
			@Override
			public void onReceive(Intent intent) {
				// The last value equals the list type 2 requested below, so only matching
				// broadcasts reload.
				if (SecondaryBroadcast.matches(intent, 1002, 2)) {
					if (LogUtil.enabled) {
						LogUtil.logError("wbb", "下载壁纸更新数据");
					}
					loadRingtones();
				}
			}
		});
		// Registered through the activity set in onAttach, and onDestroy unregisters with that
		// same activity.
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ReceiverActions.LOCAL_BROADCAST_ACTION));
		loadRingtones();
	}

	private void loadRingtones() {
		// DownloadDao filters on type 2, and the items come back with favorite flags and
		// position-based icons set.
		RingtoneTasks.loadRingtones(2, new RingtoneListCallback() {
			@Override
			public void onRingtonesLoaded(ArrayList<RingtonesInfo> items) {
				if (progressBar != null) {
					// Hidden on the first result and never shown again, so later reloads show no
					// progress.
					progressBar.setVisibility(View.GONE);
				}
				if (ringtoneAdapter != null) {
					if (items != null && items.size() > 0) {
						ringtoneAdapter.setItems(items, true);
						ringtoneAdapter.notifyDataSetChanged();
						emptyLayout.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
						// Null and empty results both clear old rows and show the empty layout.
						ringtoneAdapter.setItems(new ArrayList<RingtonesInfo>(), true);
						ringtoneAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		}
	}
}
