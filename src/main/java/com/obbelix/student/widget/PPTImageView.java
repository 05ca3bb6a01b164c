/*
 * Rounded-corner image view that takes the width its parent offers and scales its height from the
 * drawable's intrinsic size, so the image keeps its proportions; with no drawable set, measuring
 * is left entirely to the base class.
 */
package com.obbelix.student.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;

public class PPTImageView extends RoundedImageView {
    public PPTImageView(Context context) {
        super(context);
    }

    public PPTImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PPTImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
          // Full available width, height follows the drawable's aspect ratio
          final int width =View.MeasureSpec.getSize(widthMeasureSpec);
          // Example: a 400x300 drawable given 1080 pixels of width is measured 1080 by
          // 300*1080/400 = 810; the height spec is not consulted on this path.
          final int height= (int) Math.ceil(d.getIntrinsicHeight()*width/d.getIntrinsicWidth());
          setMeasuredDimension(width,height);
       }
    }
}
