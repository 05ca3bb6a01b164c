/*
 * A LinearLayout that paints a rounded border over its children. After normal drawing, it overlays
 * a cached bitmap holding a ring borderWidth wide with cornerRadius corners in colorShape. The
 * mask is rebuilt only when the canvas size changes, and the old bitmap is recycled first.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obbelix.student_lib.R;
import com.obbelix.student_lib.util.UiUtils;

/**
 * 自定义带圆角外框的LinearLayout.
 */
public class RoundLinearLayout extends LinearLayout {
    private float cornerRadius;
    private float borderWidth;
    private Bitmap maskBitmap;
    /**
     * Starting at -1 makes the first draw always build the mask.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;
    private Paint paint;

    public RoundLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Overriding draw rather than onDraw puts the border above the child views too, because the
     * children are drawn inside super.draw.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int currentWidth = canvas.getWidth();
        int currentHeight = canvas.getHeight();
        if (currentWidth != lastWidth || currentHeight != lastHeight) {
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
            lastWidth = currentWidth;
            lastHeight = currentHeight;
        }
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
    }

    /**
     * Fills the outer rounded rectangle, then draws the inner one with XOR, inset by borderWidth
     * and with the radius reduced by the same amount. Where both are opaque, XOR leaves
     * transparency, so only the ring remains; the area outside the outer corners stays
     * transparent. With 6dp and 0.5dp, the inner radius is 5.5dp.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorShape));
        canvas.drawRoundRect(new RectF(0, 0, width, height),
                cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRoundRect(new RectF(borderWidth, borderWidth, width - borderWidth, height
                - borderWidth), cornerRadius - borderWidth, cornerRadius
                - borderWidth, paint);
        return mask;
    }

    private void init(Context context, AttributeSet attributeSet) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerRadius = UiUtils.dipToPxWithContext(getContext(), 6f);
        borderWidth = UiUtils.dipToPxWithContext(getContext(), 0.5f);
        // Without this, the ViewGroup skips draw() and the border never appears.
        setWillNotDraw(false);
    }
}
