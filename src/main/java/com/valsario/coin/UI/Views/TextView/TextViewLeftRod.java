package com.valsario.coin.UI.Views.TextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with a short vertical bar (rod) in front of its first line.
 */
public class TextViewLeftRod extends TextView {

    private final Paint rodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rodLeft;
    private int rodWidth;

    public TextViewLeftRod(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rodPaint.setColor(0xFFE8403A);
        rodWidth = (int) (3 * density + 0.5f);
        rodLeft = getPaddingLeft();
        // room for the rod and a gap before the text
        setPadding(rodLeft + rodWidth + (int) (8 * density + 0.5f), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int baseline = getBaseline();
        if (baseline < 0) {
            return;
        }
        float textSize = getTextSize();
        canvas.drawRect(rodLeft, baseline - textSize * 0.8f, rodLeft + rodWidth, baseline + textSize * 0.1f, rodPaint);
    }
}
