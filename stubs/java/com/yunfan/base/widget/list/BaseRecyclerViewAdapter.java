// Stand-in for the yunfan base library's RecyclerView adapter: keeps the item list, adds an optional header and footer row, reports clicks and asks for more at the end.
package com.yunfan.base.widget.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder> {
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, BaseViewHolder holder);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    protected Context context;
    protected List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private View headerView;
    private View footerView;
    private boolean headerEnabled;
    private boolean footerEnabled;
    private boolean loadMoreAsked;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
        // Load-more is asked once per data change, not on every bind of the last row.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadMoreAsked = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loadMoreAsked = false;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                loadMoreAsked = false;
            }
        });
    }

    protected abstract int getViewType(int position);

    protected abstract BaseViewHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(BaseViewHolder holder, T item);

    /** Keeps the list itself: later changes to it show after notifyDataSetChanged(). */
    public void setData(List<T> data) {
        items = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** The item at a data position (header not counted), or null. */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The data position of an item (header not counted), or -1. */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    /** Called when the last row is shown (once until the data changes again). */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Shows the header row (an empty row when no header view was added). */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    public void addHeaderView(View view, int height) {
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        headerView = view;
        headerEnabled = true;
    }

    /** Shows the footer row (an empty row when no footer view was added). */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
    }

    public void addFooterView(View view, int width, int height) {
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        footerView = view;
        footerEnabled = true;
    }

    private int headerCount() {
        return headerEnabled ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headerCount() + items.size() + (footerEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerEnabled && position == 0) {
            return TYPE_HEADER;
        }
        if (footerEnabled && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getViewType(position - headerCount());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == TYPE_HEADER) {
            holder = new BaseViewHolder(detach(headerView != null ? headerView : emptyRow()));
        } else if (viewType == TYPE_FOOTER) {
            holder = new BaseViewHolder(detach(footerView != null ? footerView : emptyRow()));
        } else {
            holder = createHolder(parent, viewType);
        }
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type != TYPE_HEADER && type != TYPE_FOOTER) {
            T item = getItem(position - headerCount());
            holder.item = item;
            bindHolder(holder, item);
        }
        if (onLoadMoreListener != null && !loadMoreAsked && !items.isEmpty()
                && position >= headerCount() + items.size() - 1) {
            loadMoreAsked = true;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    private View emptyRow() {
        View view = new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    void dispatchClick(View view, BaseViewHolder holder) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, (T) holder.item, holder);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BaseRecyclerViewAdapter<?> adapter;
        private Object item;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }

        /** A click on this view goes to the adapter's OnItemClickListener with the bound item. */
        public void addClickView(View view) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        /** Hook for holders that look up their views in one place; does nothing here. */
        protected void bindViews(View view) {
        }

        @Override
        public void onClick(View view) {
            if (adapter != null) {
                adapter.dispatchClick(view, this);
            }
        }
    }
}
