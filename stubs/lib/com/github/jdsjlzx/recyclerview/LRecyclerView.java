package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

/**
 * Stand-in for the LRecyclerView library: a RecyclerView that asks its OnLoadMoreListener for the
 * next page when its last row comes into view, while load-more is on, not finished and no page is
 * loading. Pull-to-refresh and progress styles are not drawn.
 */
public class LRecyclerView extends RecyclerView {

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean noMore;
    private boolean loading;

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
    }

    /** The page that was asked for (pageSize rows) is done: a later scroll may ask again. */
    public void refreshComplete(int pageSize) {
        loading = false;
    }

    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        // count > 1: the header row alone is no page to continue
        if (loadMoreListener != null && loadMoreEnabled && !noMore && !loading
                && count > 1 && getChildCount() > 0
                && getChildAdapterPosition(getChildAt(getChildCount() - 1)) >= count - 1) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
