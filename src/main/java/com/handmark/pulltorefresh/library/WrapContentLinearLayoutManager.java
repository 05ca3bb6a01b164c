/*
 * A LinearLayoutManager with two changes. Its layout pass prints and absorbs
 * IndexOutOfBoundsException instead of letting it propagate, and horizontal scrolling can be
 * switched off with a flag. The horizontal pull-to-refresh list uses it as its layout manager.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {


    /**
     * This flag only gates horizontal scrolling; canScrollVertically is not overridden.
     */
    private boolean scrollEnabled = true;

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read each time RecyclerView asks canScrollHorizontally, so a change applies to the next
     * scroll check.
     */
    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    // Swallows index errors thrown by the layout pass
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same handling as the grid manager: the exception is printed and the pass returns
        // normally.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    // Only allowed while scrolling is enabled
    @Override
    public boolean canScrollHorizontally() {
            // Scrolling needs both the flag and the orientation check, so a vertical manager stays
            // non-scrollable horizontally whatever the flag says.
            return scrollEnabled && super.canScrollHorizontally();
    }

}
