/*
 * Shows the ringtones of one category, named by the intent extras, as a list that loads one page
 * at a time. loadRingtones asks PageLoaderTasks for the current page, and its callback hands the
 * items to RingtonesAdapter through the LRecyclerView wrapper. Scrolling to the end triggers the
 * next load until a callback reports no more pages. The list stays hidden until a page with items
 * arrives.
 */
package com.lorranix.freeringtones.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.base.BaseActivity;
import com.lorranix.freeringtones.adapter.RingtonesAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.tasks.list.PageListener;
import com.lorranix.freeringtones.tasks.list.PageLoaderTasks;
import com.lorranix.freeringtones.util.FontUtils;

import java.util.ArrayList;

public class RingtonesListActivity extends BaseActivity {
    /**
     * The next page number to request; it starts at 1 and advances only after a page that contains
     * items.
     */
    private int page = 1;

    private RingtonesAdapter ringtonesAdapter;

    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * Replaced by the intent extra in initData, which gives null if the extra is missing.
     */
    private String category = "";
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private LRecyclerView recyclerView;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_ringtones_list);
        backButton = findViewById(R.id.ringtones_list_black);
        titleView = findViewById(R.id.ringtones_list_title);
        progressBar = findViewById(R.id.ringtones_list_pb);
        recyclerView = findViewById(R.id.ringtones_list_rlv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh is off; new data comes only from load-more at the end of the list.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRingtones();
            }
        });

        ringtonesAdapter = new RingtonesAdapter(this, recyclerView);
        // The library's wrapper adapter sits around the content adapter and is the adapter the
        // LRecyclerView receives.
        wrapperAdapter = new LRecyclerViewAdapter(ringtonesAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        Typeface tf = FontUtils.loadDefaultTypeface();
        titleView.setTypeface(tf);
    }

    @Override
    protected void initData() {
        super.initData();

        if (isRtl) {
            backButton.setRotation(180f);
        }

        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getStringExtra("category");
            String categoryName = intent.getStringExtra("categoryname");

            titleView.setText(categoryName);
        }

        // Hidden until the first page with items arrives; the progress bar shows meanwhile.
        recyclerView.setVisibility(View.GONE);
        loadRingtones();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ringtonesAdapter != null) {
            // Detaches the adapter's player listener so it no longer receives player callbacks
            // after the screen is gone.
            ringtonesAdapter.releasePlayerListener();
        }
    }

    private void loadRingtones() {
        PageLoaderTasks.startLoad(category, page, new PageListener() {
            @Override
            public void onPageLoaded(ArrayList<RingtonesInfo> list, boolean more) {
                // Hidden on the first callback, whether or not any items came back.
                progressBar.setVisibility(View.GONE);
                if (list != null && list.size() > 0) {
                    ringtonesAdapter.setItems(list, false);
                    ringtonesAdapter.notifyDataSetChanged();

                    recyclerView.setVisibility(View.VISIBLE);

                    // With more pages, refreshComplete ends the loading-more state; without,
                    // further loads are switched off.
                    if (more) {
                        recyclerView.refreshComplete(list.size());
                    } else {
                        recyclerView.setNoMore(true);
                        recyclerView.setLoadMoreEnabled(false);
                    }

                    // Advanced only here, so an empty page is requested again on the next
                    // load-more.
                    page++;
                } else {
                    // An empty page still ends the loading state or closes load-more, but page
                    // keeps its value.
                    if (more) {
                        recyclerView.refreshComplete(0);
                    } else {
                        recyclerView.setNoMore(true);
                        recyclerView.setLoadMoreEnabled(false);
                    }
                }
            }
        });
    }
}
