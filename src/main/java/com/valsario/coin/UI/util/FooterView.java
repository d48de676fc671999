package com.valsario.coin.UI.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.yunfan.base.widget.LoadMoreListView;

/**
 * The load-more row under a ListView. A tap on the row asks for a load when it offers one, or for
 * a retry after an error.
 */
public class FooterView {
    /** "点击加载更多": a tap calls onLoad. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    /** "加载失败，点击重试": a tap calls onRetry (onLoad when no retry listener is set). */
    public static final int STATE_ERROR = 2;
    /** The end text: no more pages. */
    public static final int STATE_END = 3;
    public static final int STATE_HIDDEN = 5;

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRetryListener {
        void onRetry();
    }

    /** The row's inflated layout. */
    final View root;
    private final Context context;
    private final View content;
    private final View loading;
    private final TextView text;
    private String endText;
    private int state = STATE_HIDDEN;
    private OnLoadListener loadListener;
    private OnRetryListener retryListener;

    public FooterView(Context context, LoadMoreListView listView) {
        this(context, LayoutInflater.from(context).inflate(R.layout.view_footer, listView, false));
        listView.addFooterView(root, null, false);
    }

    /** The row on its own; the caller places root. */
    FooterView(Context context, View view) {
        this.context = context;
        root = view;
        content = view.findViewById(R.id.ll_footer_content);
        loading = view.findViewById(R.id.pb_footer_loading);
        text = (TextView) view.findViewById(R.id.tv_footer_text);
        endText = context.getString(R.string.yf_util_footer_end);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick();
            }
        });
        setState(STATE_HIDDEN);
    }

    public void setEndText(String endText) {
        this.endText = endText;
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                show(false, context.getString(R.string.yf_util_footer_more));
                break;
            case STATE_LOADING:
                show(true, context.getString(R.string.yf_util_footer_loading));
                break;
            case STATE_ERROR:
                show(false, context.getString(R.string.yf_util_footer_error));
                break;
            case STATE_END:
                show(false, endText);
                break;
            default:
                content.setVisibility(View.GONE);
                break;
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    private void show(boolean spinning, String message) {
        content.setVisibility(View.VISIBLE);
        loading.setVisibility(spinning ? View.VISIBLE : View.GONE);
        text.setText(message);
    }

    private void onRowClick() {
        if (state == STATE_IDLE && loadListener != null) {
            loadListener.onLoad();
        } else if (state == STATE_ERROR) {
            if (retryListener != null) {
                retryListener.onRetry();
            } else if (loadListener != null) {
                loadListener.onLoad();
            }
        }
    }
}
