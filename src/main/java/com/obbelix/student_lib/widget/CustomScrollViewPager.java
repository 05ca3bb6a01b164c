/*
 * A ViewPager whose swipe paging is off until setScanScroll(true); while off it neither intercepts
 * nor handles touches, so other views receive them, and pages can still be changed by code.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 一个禁用滑动的ViewPager
 *
 */
public class CustomScrollViewPager extends ViewPager {
    //禁用滑动事件。true可用
    private boolean scanScroll = false;

    public CustomScrollViewPager(Context context) {
        super(context);

    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (scanScroll) {
            try {
                // An IllegalArgumentException from the pager's own handling is printed and the
                // event is reported as not handled.
                flag = super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (scanScroll) {
            try {
                // Same guard for interception; on failure the pager does not intercept.
                flag = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
