/*
 * An item decoration for RecyclerView that reserves a strip of dividerSize pixels after each item
 * and paints a divider into it. The strip sits to the right of each child when orientation is 1
 * and below it when orientation is 0. getItemOffsets makes the room and onDraw fills it. It draws
 * the theme's listDivider drawable and, when the decoration is built with a color, a solid
 * rectangle on top of it.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义Recycler分割线.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private Paint paint;
    private Drawable divider;
    private int dividerSize = 2;

    // 1: 竖直方向, 0: 水平方向
    private int orientation;
    /**
     * The theme attribute read to obtain the platform list divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public RecyclerDivider(Context context, int orientation) {
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // divider is null when the theme defines no listDivider, and each draw step checks for
        // that.
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        divider = ta.getDrawable(0);
        ta.recycle();

    }

    /**
     * 支持系统分割线和自定义分割线.
     * @param context 上下文对象
     */
    public RecyclerDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        // The theme drawable from the first constructor is kept, so both it and the coloured
        // rectangle are drawn, with the rectangle painted over it.
        this(context, orientation);
        this.dividerSize = dividerSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == 1) {
            drawVerticalDividers(c, parent);
        } else {
            drawHorizontalDividers(c, parent);
        }
    }

    /**
     * Example: a child with a bottom of 200 and a bottomMargin of 8, with a dividerSize of 2, gets
     * a line from y 208 to y 210. The line spans the parent's width inside its left and right
     * padding. The drawable is stretched to dividerSize, not drawn at its own height.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * The same as the horizontal case along x: each strip starts at the child's right edge plus
     * its rightMargin and spans the parent's height inside its top and bottom padding.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // outRect默认全部为0，因此需要传入每个item的偏移量
        // onDraw时只需要考虑每个item的实际大小
        if (orientation == 1) {
            // Every item, the last one included, gets this extra space.
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }
}
