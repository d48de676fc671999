/*
 * Keeps a list of page views that rebuildPages makes from the current items and factory. A
 * PagerAdapter hands those same views to the ViewPager. A Runnable posted on this view drives the
 * automatic page turns. running records whether start() is in effect, and touch, attach and detach
 * events cancel or repost the Runnable to match it. The dot indicator is rebuilt along with the
 * pages and recoloured whenever a page is selected.
 */
package com.valsario.coin.UI.Views.Banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Banner.holder.BannerAdapterFactory;
import com.valsario.coin.UI.Views.Banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged banner with dot indicator. Each item gets a page from a holder of the factory. After
 * start() it turns to the next page every few seconds (wrapping to the first) until stop(); a
 * finger on the banner holds it.
 */
public class BannerView extends FrameLayout {

    public interface OnBannerClickListener {
        void onBannerClick(View view, int position);
    }

    /**
     * The same delay is used before the first turn, between turns, after a finger lifts and after
     * the view is re-attached.
     */
    private static final long INTERVAL_MS = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<View> pageViews = new ArrayList<View>();
    /**
     * Each position always maps to the same prebuilt view in pageViews, so instantiateItem only
     * attaches that view and never creates one.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            // A page may still have a parent from an earlier instantiate. A view can have only one
            // parent and addView throws if it already has one, so the page is detached first.
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt on each data change
            return POSITION_NONE;
        }
    };
    /**
     * Each run turns one page forward and reposts itself. The loop ends when running is false,
     * when there are fewer than two pages, or when the callback is removed.
     */
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            int count = pageViews.size();
            if (running && count > 1) {
                // Worked example: with 3 pages and page 2 current, (2 + 1) % 3 = 0, so the banner
                // wraps back to the first page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    private List<?> items;
    private BannerAdapterFactory factory;
    private OnBannerClickListener clickListener;
    /**
     * True between start() and stop(). The touch and attach handlers repost the turn only while it
     * is set.
     */
    private boolean running;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_banner, this);
        viewPager = (ViewPager) findViewById(R.id.vp_banner);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_banner_indicator);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Sets the items and the factory of their page holders. */
    public <T> void setPages(List<T> items, BannerAdapterFactory factory) {
        this.items = items;
        this.factory = factory;
        rebuildPages();
    }

    /** Sets new items (or the same list after it changed) with the factory of setPages. */
    public <T> void setPageData(List<T> items) {
        // Keeps the factory from setPages. If no factory was ever set, the pager stays empty.
        this.items = items;
        rebuildPages();
    }

    public void start() {
        running = true;
        // Any pending turn is removed first, so calling start() twice does not run two loops that
        // would turn pages twice as fast.
        removeCallbacks(autoTurn);
        postDelayed(autoTurn, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        removeCallbacks(autoTurn);
    }

    public void setBannerPageClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void rebuildPages() {
        pageViews.clear();
        // Nothing is built until both items and a factory are set. Otherwise the pager and the
        // indicator are emptied.
        if (items != null && factory != null) {
            for (int i = 0; i < items.size(); i++) {
                // A new holder is made for each item and bound at once. The raw factory type is
                // treated as BannerViewHolder<Object>, which is why the unchecked warning is
                // suppressed.
                BannerViewHolder<Object> holder = factory.createViewHolder();
                View page = holder.createItemView(getContext());
                holder.bindItem(getContext(), i, items.get(i));
                // The index is copied into a final local so each anonymous listener reports its
                // own page.
                final int position = i;
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so setting it after setPages still
                        // takes effect.
                        if (clickListener != null) {
                            clickListener.onBannerClick(v, position);
                        }
                    }
                });
                pageViews.add(page);
            }
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop every old page
        // and instantiate the new ones.
        pagerAdapter.notifyDataSetChanged();
        // After any data change the banner jumps to the first page without animation.
        viewPager.setCurrentItem(0, false);
        buildIndicator();
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        // Each dot is 6dp square, with 3dp margins on both sides.
        int size = dp(6);
        for (int i = 0; i < pageViews.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        // Colours the dots for the current page, which is 0 when called from rebuildPages.
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The selected page is opaque white. The other dots are the same white at alpha 0x80,
            // about half transparent.
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. Example: 6dp at density 2.75 gives 16.5 + 0.5 = 17px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down cancels the pending turn so the page does not move under the touch.
        // Lifting the finger, or a cancel, restarts the full interval, but only while start() is
        // in effect.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoTurn);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && running) {
            removeCallbacks(autoTurn);
            postDelayed(autoTurn, INTERVAL_MS);
        }
        // The event is always passed on, so the pager still handles swipes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removed the callback, so re-attaching resumes the automatic turns
        // if they were started.
        if (running) {
            removeCallbacks(autoTurn);
            postDelayed(autoTurn, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending Runnable is removed so the banner does not keep turning pages while it is
        // off screen.
        removeCallbacks(autoTurn);
        super.onDetachedFromWindow();
    }
}
