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

    private final FooterRow row;

    public FooterView(Context context, LoadMoreListView listView) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_footer, listView, false);
        row = new FooterRow(context, view);
        listView.addFooterView(view, null, false);
    }

    public void setEndText(String text) {
        row.setEndText(text);
    }

    public void setState(int state) {
        row.setState(state);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        row.loadListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        row.retryListener = listener;
    }

    /** The row itself, shared with LoadMoreHelper. */
    static class FooterRow {
        private final Context context;
        private final View content;
        private final View loading;
        private final TextView text;
        private String endText;
        private int state = STATE_HIDDEN;
        OnLoadListener loadListener;
        OnRetryListener retryListener;

        FooterRow(Context context, View view) {
            this.context = context;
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

        void setEndText(String endText) {
            this.endText = endText;
            setState(state);
        }

        void setState(int state) {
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
}
