/*
 * A ViewPager that ignores touch input. Both touch hooks return false, so swipes never change the
 * page and touches reach the pages themselves. Page changes come only from code.
 */
package com.vellatra.credit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滚动字幕用的 ViewPager：只由代码翻页，不响应滑动（点击交给页面）
 */
public class HViewPager extends ViewPager {

    public HViewPager(Context context) {
        super(context);
    }

    public HViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
