package com.obbelix.courseplay.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;

    private int verticalSpacing;

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                     RecyclerView parent, RecyclerView.State state) {

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        // Remainder of itemCount by getSpanCount(). When it is zero, the last getSpanCount()
        // positions get trailing spacing; otherwise the last lastLineCount ones do. For example,
        // itemCount 10 and getSpanCount() 3 give remainder 1, so only position 9 gets it.
        int lastLineCount = itemCount % layoutManager.getSpanCount();
        int itemPosition = parent.getChildAdapterPosition(view);

        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            if (lastLineCount == 0 && itemPosition > itemCount - layoutManager.getSpanCount() - 1)  //最后一行需要底边
                outRect.bottom = verticalSpacing;
            else if (lastLineCount != 0 && itemPosition > itemCount - lastLineCount - 1)
                outRect.bottom = verticalSpacing;

            // Positions where itemPosition + 1 is a multiple of getSpanCount() also get right
            // spacing. Top and left spacing are always set.
            if ((itemPosition + 1) % layoutManager.getSpanCount() == 0) {//最后一列需要右边边
                outRect.right = horizontalSpacing;
            }

            outRect.top = verticalSpacing;//默认顶边
            outRect.left = horizontalSpacing;//默认左边

        } else {
            //水平显示时类似

            if (lastLineCount == 0 && itemPosition > itemCount - layoutManager.getSpanCount() - 1)
                outRect.right = horizontalSpacing;
            else if (lastLineCount != 0 && itemPosition > itemCount - lastLineCount - 1)
                outRect.right = horizontalSpacing;

            // Same rule as the other branch, giving bottom spacing here.
            if ((itemPosition + 1) % layoutManager.getSpanCount() == 0) {
                outRect.bottom = verticalSpacing;
            }

            outRect.top = verticalSpacing;//默认顶边
            outRect.left = horizontalSpacing;//默认左边

        }
    }

}
