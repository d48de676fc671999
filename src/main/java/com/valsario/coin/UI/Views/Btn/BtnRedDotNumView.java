/*
 * Builds everything in the constructor. It reads five framework attributes and, if an icon or text
 * was given, builds a centred label with the icon above it inside a wrap-content frame. It then
 * adds a hidden, rounded red badge either to that frame or to this view. onFinishInflate moves the
 * badge above the children inflated from XML, and setDotNum later sets the badge's text and
 * visibility.
 */
package com.valsario.coin.UI.Views.Btn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsario.coin.R;

/**
 * A button with a red count badge. Its content is either the children given in the layout (badge at
 * the view's top right) or, from android:src / android:drawableTop, android:text, android:textSize
 * and android:textColor, a centred icon over a label (badge at the label's top right). setDotNum
 * shows the count (over 99 as "99+") or hides the badge for 0 or less.
 */
public class BtnRedDotNumView extends FrameLayout {

    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.src, android.R.attr.text, android.R.attr.drawableTop};

    /**
     * The badge. Its layout comes from view_red_dot, and its background is set in code.
     */
    private final TextView dotView;

    public BtnRedDotNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The indices follow the order of ATTRS: 0 textSize, 1 textColor, 2 src, 3 text, 4
        // drawableTop.
        int textSizePx = a.getDimensionPixelSize(0, 0);
        // A missing textSize reads as 0, which later selects the 12sp fallback. A missing
        // textColor defaults to dark grey.
        int textColor = a.getColor(1, 0xFF333333);
        Drawable icon = a.getDrawable(2);
        if (icon == null) {
            // android:src takes priority, and drawableTop is used only when src is absent.
            icon = a.getDrawable(4);
        }
        CharSequence text = a.getText(3);
        // The TypedArray is recycled as soon as the values are read, as the framework requires.
        a.recycle();
        // With neither an icon nor text, the badge goes directly on this view.
        ViewGroup badgeHost = this;
        if (icon != null || text != null) {
            TextView labelView = new TextView(context);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextColor(textColor);
            if (textSizePx > 0) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            } else {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            labelView.setText(text);
            labelView.setCompoundDrawablePadding(dp(4));
            labelView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            // room at the top right of the label for the badge
            labelView.setPadding(dp(12), dp(8), dp(12), 0);
            // The extra frame wraps the label tightly, so TOP|END inside it means the label's
            // corner rather than the corner of the whole button.
            FrameLayout labelBox = new FrameLayout(context);
            labelBox.addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(labelBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            badgeHost = labelBox;
        }

        // Inflated without a parent; the layout params are given explicitly when it is added
        // below.
        dotView = (TextView) inflate(context, R.layout.view_red_dot, null);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFF3B30);
        badge.setCornerRadius(dp(8));
        dotView.setBackground(badge);
        dotView.setVisibility(View.GONE);
        // A 16dp height with an 8dp corner radius makes a pill shape whose width grows with the
        // text, for example for "99+".
        badgeHost.addView(dotView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // children from the layout are added after the badge; keep the badge on top
        if (dotView.getParent() == this) {
            bringChildToFront(dotView);
        }
    }

    public void setDotNum(int num) {
        // Zero and negative counts both hide the badge. The old text stays on the view but is not
        // shown.
        if (num <= 0) {
            dotView.setVisibility(View.GONE);
            return;
        }
        // Example: 7 shows "7", 99 shows "99", and 100 shows "99+".
        dotView.setText(num > 99 ? "99+" : String.valueOf(num));
        dotView.setVisibility(View.VISIBLE);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
