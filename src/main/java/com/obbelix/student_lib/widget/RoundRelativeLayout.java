/*
 * Rounds the corners of a RelativeLayout by drawing an overlay on top of its finished content. The
 * corners outside a rounded rectangle take bgColor, a border strokeWidth wide takes strokeColor,
 * and the inside stays clear so the children show through. createMaskBitmap builds the overlay
 * bitmap, which is kept until the canvas size changes.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obbelix.student_lib.R;

/**
 * 圆角的相对布局
 */

public class RoundRelativeLayout extends RelativeLayout {

    private Bitmap maskBitmap;
    private Paint paint;
    private float cornerRadius;
    private float strokeWidth;

    private int bgColor;
    private int strokeColor;

    /**
     * -1 never matches a real size, so the first draw always builds the mask.
     */
    private int lastWidth = -1, lastHeight = -1;

    public RoundRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoundRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerRadius = context.getResources().getDimension(R.dimen.dp8);
        strokeWidth = context.getResources().getDimension(R.dimen.dp1);

        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
            bgColor = array.getColor(R.styleable.RoundRelativeLayout_bgColor, getResources().getColor(R.color.colorWhite));
            strokeColor = array.getColor(R.styleable.RoundRelativeLayout_stroke, getResources().getColor(R.color.colorShape));
            array.recycle();
        } else {
            bgColor = getResources().getColor(R.color.colorWhite);
            strokeColor = getResources().getColor(R.color.colorShape);
        }

        // Without this, a ViewGroup with no background can skip draw and draw only its children,
        // which would leave the overlay unpainted.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first so that the overlay covers their corners.
        super.draw(canvas);
        int w = canvas.getWidth(), h = canvas.getHeight();
        if (w != lastWidth || h != lastHeight) {
            // On a size change, the old mask is released before it is replaced.
            if (null != maskBitmap) {
                maskBitmap.recycle();
            }
            maskBitmap = createMaskBitmap(canvas.getWidth(), canvas.getHeight());
            lastWidth = w;
            lastHeight = h;
        }
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
    }

    private Bitmap createMaskBitmap(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        // Fills everything with bgColor; the round rect drawn next covers all of it except the
        // four corners.
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(strokeColor);
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        // XOR of an opaque source over opaque pixels leaves them transparent, which clears the
        // inside and keeps a ring strokeWidth wide.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        // The inner radius is smaller by strokeWidth so the ring keeps one width around its
        // curves: a radius of 8 px and a stroke of 1 px give an inner radius of 7 px.
        canvas.drawRoundRect(
                new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth),
                cornerRadius - strokeWidth,
                cornerRadius - strokeWidth,
                paint);
        return bmp;
    }

}
