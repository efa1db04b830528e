/*
 * Shows a paged list of categories, built lazily when the fragment is first created for display.
 * loadPage asks CategoryLoader for the current page. The callback hands non-empty results to
 * CategoryAdapter and advances page, then either ends the load-more pass or turns load-more off
 * when hasNext is false. Scrolling to the bottom triggers the next loadPage, and the retry card
 * restarts from page 1.
 */
package com.lorranix.freeringtones.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.MainActivity;
import com.lorranix.freeringtones.adapter.CategoryAdapter;
import com.lorranix.freeringtones.bean.CategoryInfo;
import com.lorranix.freeringtones.data.category.CategoryCallback;
import com.lorranix.freeringtones.data.category.CategoryLoader;
import com.lorranix.freeringtones.util.FontUtils;

import java.util.ArrayList;

public class CategoryFragment extends LazyFragment {

    private MainActivity activity;
    private LRecyclerView recyclerView;
    private CategoryAdapter adapter;
    private LRecyclerViewAdapter loadMoreAdapter;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private CardView retryCard;
    private TextView retryText;

    /**
     * Next page number to request, starting at 1. It advances only after a page returns items.
     */
    private  int page = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or this cast throws ClassCastException. onAttach runs
        // before onCreateViewLazy, so activity is already set when the views and adapter are
        // built.
        activity = (MainActivity) context;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_category);

        recyclerView = (LRecyclerView) findViewById(R.id.fragment_category_rlv);
        progressBar = (ProgressBar) findViewById(R.id.fragment_category_progress);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_text);
        retryCard = (CardView) findViewById(R.id.retry_click);
        retryText = (TextView) findViewById(R.id.retry_text);

        Typeface defaultFont = FontUtils.loadDefaultTypeface();
        emptyText.setTypeface(defaultFont);
        retryText.setTypeface(defaultFont);

        emptyText.setText(R.string.Unable_to_access_internet);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(-1);
        // Pull-to-refresh is off, so the list grows only through load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });

        adapter = new CategoryAdapter(activity);
        // The category adapter is wrapped in LRecyclerViewAdapter, the adapter type LRecyclerView
        // takes for its load-more handling.
        loadMoreAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(loadMoreAdapter);

        loadPage();

        retryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to page 1 makes loadPage show the progress bar and hide the empty view
                // again.
                page = 1;
                loadPage();
            }
        });

        MobclickAgent.onEvent(activity, "ringtones_category_show");
    }

    private void loadPage(){
        // Only the first page gets the full-screen progress bar. Later pages rely on the list's
        // own load-more indicator.
        if (page==1){
            progressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        CategoryLoader.loadCategories(page, new CategoryCallback() {
            @Override
            public void onCategoriesLoaded(ArrayList<CategoryInfo> data, boolean hasNext) {
                progressBar.setVisibility(View.GONE);
                if (data != null && data.size() > 0) {
                    adapter.setItems(data, false);
                    adapter.notifyDataSetChanged();
                    if (hasNext) {
                        // Ends the current load-more pass with the item count. For example, page 1
                        // returning 20 items with hasNext true ends loading with 20, and page
                        // becomes 2 for the next scroll.
                        recyclerView.refreshComplete(data.size());
                    } else {
                        recyclerView.setNoMore(true);
                        // On the last page load-more is also disabled, so scrolling makes no
                        // further loadPage calls.
                        recyclerView.setLoadMoreEnabled(false);
                    }
                    page++;
                } else {
                    if (hasNext) {
                        // An empty page with more to come ends loading without advancing page, so
                        // the next load-more requests the same page number again.
                        recyclerView.refreshComplete(0);
                    } else {
                        // The empty view and retry card appear only when the last page came back
                        // empty and nothing was loaded before. Otherwise that page is marked done,
                        // so a later scroll asks for it again.
                        if (adapter!=null && adapter.getSize()<=0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            retryCard.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.refreshComplete(0);
                        }
                    }
                }
            }
        });
    }
}
