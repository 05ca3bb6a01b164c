/*
 * Fits a RecyclerView into PullToRefreshBase by overriding its hooks: the base gets the inner list
 * from createRefreshableView, the axis from getPullToRefreshScrollDirection, and asks the two
 * readiness checks whether a drag may become a pull.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Vertical pull-to-refresh around a RecyclerView; callers set its layout manager. A pull starts
 * once the list cannot scroll further that way, so an empty list can be pulled both ways.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * The XML attributes stay with this wrapper, so the list does not share its id (two views with
     * one id would mix up their saved states).
     */
    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // canScrollVertically(1) asks about scrolling down, so the end is ready only once the
        // list's bottom is showing.
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // -1 asks about scrolling up, so this turns true at the top of the list.
        return !mRefreshableView.canScrollVertically(-1);
    }
}
