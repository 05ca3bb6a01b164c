/*
 * Keeps ViewPager's paging but turns off its touch handling, so only code that sets the current
 * item moves it.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The courseware pager of CourseView. Its pages follow the teacher (CourseView.showPage), so a
 * swipe does not turn them: the pen layers over it stay on the page the teacher shows.
 */
public class CourseViewPager extends ViewPager {

    public CourseViewPager(Context context) {
        super(context);
    }

    public CourseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // false leaves touches to the children instead of the pager claiming a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also reports each event as unhandled, so it goes back to the parent.
        return false;
    }
}
