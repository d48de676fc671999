// Stand-in for the yunfan base library's ListView adapter: keeps the item list, builds rows through holders and reports clicks on their views.
package com.yunfan.base.widget.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, ViewHolder holder);
    }

    protected Context context;
    protected List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected abstract ViewHolder createViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(ViewHolder holder, T item, int position);

    /** Keeps the list itself: later changes to it show after notifyDataSetChanged(). */
    public void setData(List<T> data) {
        items = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = createViewHolder(parent, getItemViewType(position));
            holder.adapter = this;
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        holder.item = item;
        bindViewHolder(holder, item, position);
        return convertView;
    }

    @SuppressWarnings("unchecked")
    void dispatchClick(View view, ViewHolder holder) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, (T) holder.item, holder);
        }
    }

    public static class ViewHolder implements View.OnClickListener {
        public final View itemView;
        private final SparseArray<View> views = new SparseArray<>();
        private BaseListAdapter<?> adapter;
        private Object item;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        /** A click on this view goes to the adapter's OnItemClickListener with the row's item. */
        public void addClickView(View view) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (adapter != null) {
                adapter.dispatchClick(view, this);
            }
        }
    }
}
