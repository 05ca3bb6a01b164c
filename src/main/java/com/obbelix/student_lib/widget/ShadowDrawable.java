/*
 * A drawable that paints a rounded rectangle in a fill colour with a Paint shadow layer, inset by
 * shadowOffset on chosen sides so the shadow has room inside the bounds. onBoundsChange computes
 * shadowRect from the bounds and the shadowSide bit flags. draw paints that shape twice, the
 * second time with SRC_OUT.
 */
package com.obbelix.student_lib.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 阴影代码.
 */
public class ShadowDrawable extends Drawable {
    private Paint paint;
    private float cornerRadiusX;
    private float cornerRadiusY;
    private ShadowProperty shadowProperty;
    private int shadowOffset;

    private int width;
    private int height;
    private RectF bounds = new RectF();
    private RectF shadowRect;

    /**
     * SRC_OUT keeps source pixels only where the destination is transparent. Where the first pass
     * left opaque pixels, the second pass makes them transparent.
     */
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    public ShadowDrawable(ShadowProperty shadowProperty, int fillColor, float cornerRadiusX, float cornerRadiusY) {
        this.shadowProperty = shadowProperty;
        shadowOffset = this.shadowProperty.getShadowOffset();

        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(fillColor);
        paint.setShadowLayer(shadowProperty.getShadowRadius(), shadowProperty.getShadowDx(),
                shadowProperty.getShadowDy(), shadowProperty.getShadowColor());
        shadowRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setXfermode(null);
        canvas.drawRoundRect(shadowRect, cornerRadiusX, cornerRadiusY, paint);

        paint.setXfermode(clearXfermode);
        canvas.drawRoundRect(shadowRect, cornerRadiusX, cornerRadiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Zero-size bounds are ignored, so shadowRect keeps its last value, which is an empty rect
        // before any valid bounds arrive.
        if (bounds.right - bounds.left > 0 && bounds.bottom - bounds.top > 0) {
            this.bounds.left = bounds.left;
            this.bounds.right = bounds.right;
            this.bounds.top = bounds.top;
            this.bounds.bottom = bounds.bottom;
            width = (int) (this.bounds.right - this.bounds.left);
            height = (int) (this.bounds.bottom - this.bounds.top);

            // Example: bounds of 200x100, a shadowOffset of 10 and a shadowSide of 1|4096 give a
            // shadowRect of (10, 0, 200, 90), with the left and bottom inset and the top and right
            // flush. The coordinates start at 0, not at the bounds' left and top.
            int shadowSide = shadowProperty.getShadowSide();
            int left = (shadowSide & 1) == 1 ? shadowOffset : 0;
            int top = (shadowSide & 16) == 16 ? shadowOffset : 0;
            int right = width - ((shadowSide & 256) == 256 ? shadowOffset : 0);
            int bottom = height - ((shadowSide & 4096) == 4096 ? shadowOffset : 0);

            shadowRect = new RectF(left, top, right, bottom);
            invalidateSelf();
        }
    }
}
