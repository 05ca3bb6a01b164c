/*
 * Draws a divider after each RecyclerView child and reserves room for it. The drawable comes from
 * the theme's android:listDivider attribute. getItemOffsets adds the divider's height below each
 * item, or its width to the right of each item, and onDraw paints the drawable into that gap for
 * every attached child. Vertical mode indents the divider 20dp from the left padding when the list
 * clips to padding.
 */
package com.obbelix.courseplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obbelix.student_lib.util.UiUtils;

/**
 * A {@link RecyclerView.ItemDecoration} that draws a divider between items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These values are private, so callers must pass 0 or 1 directly; setOrientation rejects any
     * other value.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    private final Rect bounds = new Rect();

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        // The theme must supply android:listDivider, because getItemOffsets and both draw paths
        // use divider without a null check. The TypedArray is recycled once the drawable has been
        // read.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there are no laid-out children to decorate.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas c, RecyclerView parent) {
        // save and restore keep the clip set below from affecting anything else drawn on this
        // canvas.
        c.save();
        final int left;
        final int right;
        // When clipping to padding, the divider runs from 20dp past the left padding to the right
        // padding and is clipped to the padded area. Otherwise it spans the full width with no
        // clip.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + UiUtils.dipToPx(20.0F);
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The divider ends at the bottom of the child's bounds, shifted by the rounded
            // ViewCompat.getTranslationY value. It rises by the drawable's intrinsic height, so it
            // lands in the space getItemOffsets reserves.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        // This mirrors the vertical case but with no inset; the divider spans the padded height
        // when clipping, otherwise the full height.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The bounds include decorations and margins, so their right edge lies at the far side
            // of the gap reserved in getItemOffsets.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
            // The divider is as wide as the drawable's intrinsic width and ends at the child's
            // translated right edge.
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Space is reserved after every item, including the last, so a divider is also drawn
            // below the final row.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
