/*
 * A ScrollView that reports its offset to a listener on each drag move and says whether the
 * content is at the top or bottom. The checks run before the ScrollView handles the event, so the
 * offset is the one from before that move.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 监听ScrollView的滑动
 */
public class BoardScrollView extends ScrollView {
    private static String TAG = BoardScrollView.class.getName();

    private ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public BoardScrollView(Context context) {
        super(context);
    }

    public BoardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (null != scrollListener) {
                    // Requires a child at index 0; only that first child's height counts as the
                    // content height.
                    int contentHeight = getChildAt(0).getHeight();    //ScrollView中Child的高度
                    int scrollViewMeasuredHeight = getHeight();    //ScrollView的高度
                    int scrollViewScrollY = getScrollY();    //ScrollView滑动的高度
                    scrollListener.onScrolled(scrollViewScrollY);

                    // Not at bottom only if the content is taller than the view and the visible
                    // window ends above it: content 1000, view 400, scrollY 500 gives 900 < 1000;
                    // scrollY 600 gives 1000, which counts as bottom.
                    if ((scrollViewScrollY + scrollViewMeasuredHeight) < contentHeight && contentHeight > scrollViewMeasuredHeight) {
                        scrollListener.onNotAtBottom();
                    } else {
                        scrollListener.onReachBottom();
                    }
                    // Checked separately, so short content at offset 0 fires both onReachBottom
                    // and onReachTop.
                    if (scrollViewScrollY == 0) {
                        scrollListener.onReachTop();
                    }
                }
                break;
            default:
                break;
        }
        boolean handled = super.onTouchEvent(ev);
        // Undoes the disallow request ScrollView makes while dragging, so ancestors may intercept
        // later events again.
        requestDisallowInterceptTouchEvent(false);
        return handled;
    }

    public interface ScrollListener {
        /**
         * 内容还未滚动到底部
         */
        void onNotAtBottom();

        /**
         * 已滚动到底部, 或内容不足一屏
         */
        void onReachBottom();

        /**
         * 滚动到顶部
         */
        void onReachTop();

        void onScrolled(int scrollViewScrollY);
    }

}
