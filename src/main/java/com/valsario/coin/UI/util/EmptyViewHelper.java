package com.valsario.coin.UI.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.R;

/**
 * The page states of a list or panel. The helper adds a state view to container, next to
 * contentView, and shows either the content or the state view: a spinner while loading, the
 * empty picture and texts, or an error with a retry.
 */
public class EmptyViewHelper {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    /** Nothing of the helper shows, e.g. while the page's own refresh spinner runs. */
    public static final int STATE_NONE = 4;

    public interface OnRetryListener {
        void onRetry();
    }

    private final Context context;
    private final View contentView;
    private final View stateView;
    private final View loadingView;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView retryView;

    private int state = STATE_NONE;
    private int emptyImage;
    private String emptyTitle;
    private String emptySubtitle;
    // Title and subtitle colours: primary for the empty state, secondary for loading and error.
    private int primaryTitleColor = 0xFF333333;
    private int primarySubtitleColor = 0xFF999999;
    private int secondaryTitleColor = 0xFF333333;
    private int secondarySubtitleColor = 0xFF999999;
    private OnRetryListener retryListener;

    public EmptyViewHelper(Context context, FrameLayout container, View contentView) {
        this.context = context;
        this.contentView = contentView;
        stateView = LayoutInflater.from(context).inflate(R.layout.view_empty, container, false);
        container.addView(stateView);
        loadingView = stateView.findViewById(R.id.pb_empty_loading);
        imageView = (ImageView) stateView.findViewById(R.id.iv_empty_image);
        titleView = (TextView) stateView.findViewById(R.id.tv_empty_title);
        subtitleView = (TextView) stateView.findViewById(R.id.tv_empty_subtitle);
        retryView = (TextView) stateView.findViewById(R.id.tv_empty_retry);
        emptyTitle = context.getString(R.string.yf_util_state_empty);

        View.OnClickListener retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_ERROR && retryListener != null) {
                    retryListener.onRetry();
                }
            }
        };
        stateView.setOnClickListener(retryClick);
        retryView.setOnClickListener(retryClick);
        setState(STATE_NONE);
    }

    public void setState(int state) {
        this.state = state;
        if (state != STATE_EMPTY && state != STATE_LOADING && state != STATE_ERROR) {
            stateView.setVisibility(View.GONE);
            setContentVisible(true);
            return;
        }
        setContentVisible(false);
        stateView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        retryView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        if (state == STATE_EMPTY) {
            if (emptyImage != 0) {
                imageView.setImageResource(emptyImage);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            showTexts(emptyTitle, emptySubtitle, primaryTitleColor, primarySubtitleColor);
        } else {
            imageView.setVisibility(View.GONE);
            if (state == STATE_LOADING) {
                showTexts(context.getString(R.string.yf_util_state_loading), null,
                        secondaryTitleColor, secondarySubtitleColor);
            } else {
                showTexts(context.getString(R.string.yf_util_state_error),
                        context.getString(R.string.yf_util_state_error_tip),
                        secondaryTitleColor, secondarySubtitleColor);
            }
        }
    }

    private void showTexts(String title, String subtitle, int titleColor, int subtitleColor) {
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(subtitleColor);
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void setContentVisible(boolean visible) {
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The picture and texts of the empty state. */
    public void setEmptyInfo(@DrawableRes int imageRes, String title, String subtitle) {
        emptyImage = imageRes;
        emptyTitle = title;
        emptySubtitle = subtitle;
        setState(state);
    }

    /** Space above the state view's content, in dp. */
    public void setOffset(int offsetDp) {
        stateView.setPadding(stateView.getPaddingLeft(), dp(offsetDp),
                stateView.getPaddingRight(), stateView.getPaddingBottom());
    }

    /** Least height of the state view, in dp. */
    public void setContentHeight(int heightDp) {
        stateView.setMinimumHeight(dp(heightDp));
    }

    /** Title and subtitle colours of the empty state. */
    public void setPrimaryColors(int titleColor, int subtitleColor) {
        primaryTitleColor = titleColor;
        primarySubtitleColor = subtitleColor;
        setState(state);
    }

    /** Title and subtitle colours of the loading and error states. */
    public void setSecondaryColors(int titleColor, int subtitleColor) {
        secondaryTitleColor = titleColor;
        secondarySubtitleColor = subtitleColor;
        setState(state);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
