/*
 * Puts a RecyclerView with a horizontal linear layout under the pull-to-refresh base and tells the
 * base when a pull may start at either end. createRefreshableView builds the list once, and every
 * later method casts mRefreshableView back to RecyclerView. The two readiness checks ask the
 * layout manager for the first and last visible adapter positions, then check the matching child's
 * edge against the list's bounds. A missing or empty adapter counts as ready at both ends.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshHorizontalRecycleView extends PullToRefreshBase {
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public PullToRefreshHorizontalRecycleView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshHorizontalRecycleView(Context context) {
        super(context);
    }

    public PullToRefreshHorizontalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHorizontalRecycleView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }


    /**
     * The position lookups below only work through a LinearLayoutManager, which the horizontal
     * WrapContentLinearLayoutManager set here is.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView rv = new RecyclerView(context, attrs);

        WrapContentLinearLayoutManager lm = new WrapContentLinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(lm);
        return rv;
    }

    /**
     * Casts the refreshable view to RecyclerView, which holds because createRefreshableView always
     * returns one.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        ((RecyclerView)mRefreshableView).addItemDecoration(itemDecoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        ((RecyclerView) mRefreshableView).setAdapter(adapter);
    }

    // Pull from the end is possible once the last item is fully shown
    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    // Pull from the start is possible once the first item is fully shown
    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    /**
     * 是否到达RecycleView的底部
     */
    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = ((RecyclerView) mRefreshableView).getAdapter();
        boolean ret = true;
        if (null == adapter || adapter.getItemCount() == 0) {
            ret = true;
        } else {
            final int lastItemPosition = adapter.getItemCount() - 1;
            final int lastVisiblePosition = getLastVisiblePosition();
            // Both the last item and the one before it pass this test. With 10 items,
            // lastItemPosition is 9, so the test passes when lastVisiblePosition is 8 or 9.
            if (lastVisiblePosition >= (lastItemPosition - 1)) {
                // Turns an adapter position into a child index by subtracting the first visible
                // position. If positions 5 to 9 are on screen, position 9 is child 4.
                final int childIndex = lastVisiblePosition - getFirstVisiblePosition();
                final View lastVisibleChild = ((RecyclerView) mRefreshableView).getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    // Ready only when that child's getRight value does not pass the list's own
                    // getRight value.
                    ret = lastVisibleChild.getRight() <= ((RecyclerView) mRefreshableView).getRight() ;
                } else {
                    // No child at that index means there is nothing to measure, so the pull is
                    // refused.
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    private int getFirstVisiblePosition() {
        final RecyclerView.LayoutManager lm = ((RecyclerView) mRefreshableView).getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }

        // Any layout manager other than a LinearLayoutManager reads as position 0 here.
        return 0;
    }

    private int getLastVisiblePosition() {
        int ret = 0;
        RecyclerView.LayoutManager lm = ((RecyclerView) mRefreshableView).getLayoutManager();

        if (lm instanceof LinearLayoutManager) {
            // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no child is
            // laid out.
            ret = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }

        return ret ;
    }

    private boolean isFirstItemVisible() {
        final RecyclerView.Adapter adapter = ((RecyclerView) mRefreshableView).getAdapter();
        boolean ret = true;
        if (null == adapter || adapter.getItemCount() == 0) {
            ret = true;
        } else {
            final int firstVisiblePosition = getFirstVisiblePosition();
            // Positions 0 and 1 both pass, so the check also runs while the second item is the
            // first one shown.
            if (firstVisiblePosition <= 1) {
                final View firstVisibleChild = ((RecyclerView) mRefreshableView).getChildAt(0);
                if (null != firstVisibleChild) {
                    // Child 0 is the first laid-out child, so its left edge is compared with the
                    // list's getLeft value.
                    ret = firstVisibleChild.getLeft() >= ((RecyclerView) mRefreshableView).getLeft();
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }
}
