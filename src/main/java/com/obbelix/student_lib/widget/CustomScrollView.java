/*
 * A ScrollView that ignores touch input in onTouchEvent, so dragging does not scroll it while code
 * can still call scrollTo.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 不处理触摸事件, 禁止手动滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false consumes nothing, so touch events go back up to the parent.
        return false;
    }

}
