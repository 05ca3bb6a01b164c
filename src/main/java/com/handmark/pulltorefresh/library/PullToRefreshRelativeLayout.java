/*
 * Puts a plain RelativeLayout under the vertical pull-to-refresh base, with a canPull switch that
 * can stop the base from taking touches at all. Readiness to pull is judged from the layout's
 * scrollY and the height of its first child.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PullToRefreshRelativeLayout extends PullToRefreshBase {
    /**
     * While false, onInterceptTouchEvent returns false, so the base never starts a pull gesture.
     */
    private boolean canPull = true;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRelativeLayout(context, attrs);
    }

    public PullToRefreshRelativeLayout(Context context) {
        super(context);
    }

    public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PullToRefreshRelativeLayout(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected RelativeLayout createRelativeLayout(Context context, AttributeSet attrs) {
        // The layout is made from the context only; attrs is not passed on.
        return new RelativeLayout(context);
    }


    // Pull from the end is possible once scrolled to the bottom of the first child
    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = ((RelativeLayout) mRefreshableView).getChildAt(0);
        if (null != scrollViewChild) {
            // getHeight() here is this wrapper's height. With a 1200px child and an 800px wrapper,
            // the pull is ready once scrollY reaches 400.
            return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        // With no child there is no bottom to reach, so pulling from the end never starts.
        return false;
    }

    // Pull from the start is possible while not scrolled
    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canPull) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }
}
