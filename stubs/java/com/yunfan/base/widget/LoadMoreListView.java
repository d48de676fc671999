// Stand-in for the yunfan base library's load-more list: a ListView that asks for more at its end and tells when it is at the top.
package com.yunfan.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnTopCanLoadListener {
        void onTopCanLoad(boolean canLoad);
    }

    private OnLoadMoreListener loadMoreListener;
    private OnTopCanLoadListener topCanLoadListener;
    private OnScrollListener outerScrollListener;
    private boolean loading;
    private Boolean atTop;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkTop(firstVisibleItem);
                checkEnd(firstVisibleItem, visibleItemCount, totalItemCount);
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** The list keeps its own scroll listener (load-more and top checks) and forwards to this one. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Unlike ListView, where this call replaces the scroll listener, the list's own listener
        // stays in place and this one only gets the calls after the top and end checks have run;
        // passing null just stops the forwarding.
        outerScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnTopCanLoadListener(OnTopCanLoadListener listener) {
        topCanLoadListener = listener;
    }

    /** The requested page is in (or failed): the end of the list may ask again. */
    public void onLoadMoreComplete() {
        loading = false;
    }

    private void checkTop(int firstVisibleItem) {
        View first = getChildAt(0);
        boolean top = firstVisibleItem == 0 && (first == null || first.getTop() >= getPaddingTop());
        if (topCanLoadListener != null && (atTop == null || atTop != top)) {
            atTop = top;
            topCanLoadListener.onTopCanLoad(top);
        }
    }

    private void checkEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = getAdapter();
        if (loading || loadMoreListener == null || adapter == null || visibleItemCount == 0) {
            return;
        }
        int dataCount = adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
