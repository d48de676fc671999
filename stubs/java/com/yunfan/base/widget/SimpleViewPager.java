// Stand-in for the yunfan base library's view pager: a plain support ViewPager usable from layouts.
package com.yunfan.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SimpleViewPager extends ViewPager {
    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
