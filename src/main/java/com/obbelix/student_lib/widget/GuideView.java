/*
 * Draws a dimmed overlay across the whole activity window with a circular or rounded-rectangle
 * hole over a target view, an optional dashed border around the hole and an optional tip view
 * placed beside it. A Builder collects the settings; show attaches the view to the window's decor
 * view and registers a global layout listener on the target, and each layout pass recomputes the
 * hole from the target's window location. onDraw paints into an offscreen layer so the clearing
 * paint cuts the hole only in the overlay. Tapping anywhere or pressing back calls dismiss, which
 * detaches the view and the listener.
 */
package com.obbelix.student_lib.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obbelix.student_lib.log.Logger;

/**
 * 提供高亮View覆盖于activity视图之上, 达到指示引导效果
 * 包含遮罩层, 圆角/圆形镂空, 描边, 提示控件
 */
public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private final String tag = getClass().getSimpleName();

    /**
     * Hole bounds in window coordinates, recomputed by calculateTargetRect; empty until the first
     * layout with a nonzero target location.
     */
    RectF targetRect = new RectF(); //镂空虚化的区域,相当于目标View
    Paint layerPaint;
    Path highlightPath = new Path();
    Paint borderPaint;
    Paint clearPaint;
    int overlayColor;
    int borderColor;
    int borderDashSize;
    boolean showBorder;
    /**
     * Valid only during onDraw; drawOverlay and drawBorder read it instead of taking a parameter.
     */
    Canvas canvas;
    RectF layerRect = new RectF();
    View targetView;
    int targetWidth;
    int targetHeight;
    /**
     * Target's window position filled by getLocationInWindow; stays (0, 0) until a layout reports
     * otherwise.
     */
    private int[] targetLocation = new int[2];
    Shape shape;
    Direction direction;
    View tipView;
    int targetViewId;
    int tipLayoutId;
    private Activity activity;


    public GuideView(Builder builder) {
        super(builder.activity);
        this.activity = builder.activity;
        this.overlayColor = builder.overlayColor;
        this.borderColor = builder.borderColor;
        this.borderDashSize = builder.borderDashSize;
        this.showBorder = builder.showBorder;
        this.shape = builder.shape;
        this.direction = builder.direction;
        this.targetView = builder.targetView;
        this.tipView = builder.tipView;
        this.targetViewId = builder.targetViewId;
        this.tipLayoutId = builder.tipLayoutId;

        // 未直接指定目标View时按id查找
        if (builder.targetView == null && builder.targetViewId > 0) {
            // The target is looked up by targetViewId. This runs in the constructor, so the view must
            // already be in the activity's hierarchy.
            targetView = getDecorView().findViewById(targetViewId);
        }
        // 如果指定了提示窗口的layout, 则实例化该layout
        if (builder.tipView == null && builder.tipLayoutId > 0) {
            // Inflated with this as parent for layout params but not attached; setupView adds it
            // as a child.
            tipView = LayoutInflater.from(activity).inflate(builder.tipLayoutId, this, false);
        }
        setupView();
    }

    private void setupView() {
        if (tipView != null) {
            addView(tipView);
        }
        // The tag lets show and dismiss tell whether this instance is already in the decor view.
        setTag(tag + hashCode());
        // Setting any background, even transparent, makes the layout draw itself, so onDraw runs.
        setBackgroundColor(Color.TRANSPARENT); //透明背景
        // Focus in touch mode lets requestFocus in show succeed, so onKeyDown receives the back
        // key.
        setFocusableInTouchMode(true);
        setFocusable(true);

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(this.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(10); // 边框宽度固定为10

        Path p = new Path();
        // Each dash stamp is a rectangle borderDashSize*2 wide and borderDashSize high; with the
        // default 4 that is 8 by 4 px.
        p.addRect(0, 0, borderDashSize * 2, borderDashSize, Path.Direction.CW); //创建虚线路径, 宽度borderDashSize*2, 高度borderDashSize

        //虚线间隔borderDashSize*4
        PathDashPathEffect pe = new PathDashPathEffect(p, borderDashSize * 4, 0, PathDashPathEffect.Style.ROTATE);
        // Stamps repeat every borderDashSize*4 along the path, rotated to follow it; the default 4
        // gives a stamp every 16 px, leaving 8 px gaps.
        borderPaint.setPathEffect(pe);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR erases pixels to transparent; inside the saveLayer in onDraw this removes the
        // overlay colour where the hole shape is drawn.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layer bounds follow the view size so saveLayer covers the whole overlay.
        layerRect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        // Offscreen layer: CLEAR erases only within it, and restoreToCount composites the overlay,
        // hole included, back onto the screen.
        int saveCount = this.canvas.saveLayer(layerRect, layerPaint, Canvas.ALL_SAVE_FLAG);
        drawOverlay();
        // The tip is repositioned on every draw, so it follows the latest targetRect.
        layoutTip();
        canvas.restoreToCount(saveCount);
    }

    private void drawOverlay() {
        canvas.drawColor(overlayColor); // 1绘制背景图
        if (shape instanceof CircleShape) { // 2绘制镂空圆
            // Centered on the middle of the target, using the shape's radius, which
            // calculateTargetRect may have enlarged.
            canvas.drawCircle(targetLocation[0] + targetWidth / 2, targetLocation[1] + targetHeight / 2, ((CircleShape) shape).radius, clearPaint);
        } else if (shape instanceof RoundRectShape) { // 2绘制镂空圆角矩形
            canvas.drawRoundRect(targetRect, ((RoundRectShape) shape).radius, ((RoundRectShape) shape).radius, clearPaint);
        }
        if (showBorder) { //如果显示镂空区域的边框
            drawBorder();
        }
    }

    private void drawBorder() {
        canvas.drawPath(highlightPath, borderPaint);
    }


    /**
     * 布局提示控件在目标控件的周围, 由direction决定方向(top/left/bottom/right)
     */
    private void layoutTip() {
        if (tipView != null) {
            switch (direction) {
                case LEFT:
                    // LEFT and RIGHT change only X and TOP and BOTTOM only Y; the other axis keeps
                    // the tip's layout position. With targetRect.left 30 and a 100 px tip, LEFT
                    // sets translationX -70, so a tip laid out at the left edge ends at x 30.
                    tipView.setTranslationX(targetRect.left - tipView.getWidth());
                    break;
                case RIGHT:
                    tipView.setTranslationX(targetRect.right);
                    break;
                case TOP:
                    tipView.setTranslationY(targetRect.top - tipView.getHeight());
                    break;
                case BOTTOM:
                    tipView.setTranslationY(targetRect.bottom);
                    break;
            }
        }
    }

    /**
     * 显示GuideView
     */
    public void show() {
        // The tag lookup makes repeated calls add the view only once.
        if (getDecorView().findViewWithTag(tag + hashCode()) == null) { //findViewWithTag()查无此tag则返回null
            if (targetView != null) {

                // The listener drives onGlobalLayout, which sizes the hole; with no target nothing
                // ever updates it.
                targetView.getViewTreeObserver().addOnGlobalLayoutListener(this); //将onGlobalLayout()回调函数添加到ViewTreeObserver

            }
            // Added straight into the decor view so the overlay spans the whole window.
            getDecorView().addView(this); //直接将GuideView添加到activity的View层级结构
            requestFocus();
        }
    }

    /**
     * 隐藏GuideView
     */
    public void dismiss() {
        // Same check as show, so dismissing a view that is not shown does nothing.
        if (getDecorView().findViewWithTag(tag + hashCode()) != null) {
            if (targetView != null) {
                targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            getDecorView().removeView(this);
        }
    }

    private ViewGroup getDecorView() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * 目标View布局变化时更新镂空区域
     */
    @Override
    public void onGlobalLayout() {
        if (targetView != null) {
            targetView.getLocationInWindow(targetLocation);
            // A (0, 0) location is treated as not laid out yet and skipped, keeping the previous
            // hole; a target really at the window's top-left corner is skipped the same way.
            if (targetLocation[0] != 0 || targetLocation[1] != 0) {
                targetWidth = targetView.getWidth();
                targetHeight = targetView.getHeight();
                calculateTargetRect();
                if (showBorder) {
                    updateHighlightPath();
                }
            }
        }
    }


    private void calculateTargetRect() {
        // Integer halves: a width of 201 puts the center 100 px in, not 100.5.
        int centerX = targetLocation[0] + targetWidth / 2;
        int centerY = targetLocation[1] + targetHeight / 2;

        // With offset 0 the radius or size given to the shape is used unchanged.
        if (shape instanceof CircleShape) {
            CircleShape circleShape = (CircleShape) shape;
            if (shape.offset > 0) {
                // With a positive offset the radius is offset plus half the larger side: a 200×100
                // target at (40, 300) with offset 10 has center (140, 350), radius 110 and rect
                // (30, 240, 250, 460). The result is written back into the shape object.
                circleShape.radius = (circleShape.offset + Math.max(targetWidth / 2, targetHeight / 2)); //保证圆形区域能容下目标区域的宽和高
            }

            targetRect.left = centerX - circleShape.radius;
            targetRect.top = centerY - circleShape.radius;
            targetRect.right = centerX + circleShape.radius;
            targetRect.bottom = centerY + circleShape.radius;
        } else if (shape instanceof RoundRectShape) {
            RoundRectShape roundRectShape = (RoundRectShape) shape;

            if (shape.offset > 0) {
                // The size is the target grown by offset on every side: the same 200×100 target
                // with offset 10 gives 220×120 and rect (30, 290, 250, 410).
                roundRectShape.width = targetWidth + (shape.offset * 2);
                roundRectShape.height = targetHeight + (shape.offset * 2);
            }

            targetRect.left = centerX - (roundRectShape.width / 2);
            targetRect.top = centerY - (roundRectShape.height / 2);
            targetRect.right = centerX + (roundRectShape.width / 2);
            targetRect.bottom = centerY + (roundRectShape.height / 2);
        }

        Logger.log(tag, "initMirrorRect() called mirrorRect: " + targetRect);  // 这个矩形相当于targetview的映射区域
    }

    private void updateHighlightPath() {
        // 边框路径与镂空区域形状一致
        highlightPath.reset();

        if (shape instanceof CircleShape) {
            // Built from the same center, radius and rect as the hole so the dashes trace its
            // outline; rebuilt only while the border is shown.
            highlightPath.addCircle(targetLocation[0] + targetWidth / 2,
                    targetLocation[1] + targetHeight / 2, ((CircleShape) shape).radius, Path.Direction.CW);
        } else if (shape instanceof RoundRectShape) {
            highlightPath.addRoundRect(targetRect, ((RoundRectShape) shape).radius, ((RoundRectShape) shape).radius, Path.Direction.CW);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses and is consumed so the activity does not also handle it; this needs the
        // focus requested in show.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM;
    }

    // 镂空区域的形状, offset为相对目标View向外扩展的距离
    public static abstract class Shape {
        /**
         * Zero keeps the shape's given size; a positive value makes calculateTargetRect size the
         * shape from the target plus this margin on each side.
         */
        int offset;
    }

    public static class CircleShape extends Shape {
        private int radius;

        public CircleShape(int radius, int offset) {
            this.radius = radius;
            this.offset = offset;
        }
    }

    public static class RoundRectShape extends Shape {
        private int width;
        private int height;
        private int radius;

        public RoundRectShape(int width, int height, int radius, int offset) {
            this.width = width;
            this.height = height;
            this.radius = radius;
            this.offset = offset;
        }
    }

    /**
     * Collects settings with defaults; targetView wins over targetViewId and tipView over
     * tipLayoutId, since the constructor falls back to the ids only when the views are null, and
     * an id counts only when above 0.
     */
    public static final class Builder {
        private Activity activity;
        private int overlayColor = 0x80000000;
        private int borderColor = 0xff818181;
        private int borderDashSize = 4;
        private boolean showBorder = true;
        private Shape shape = new CircleShape(80, 0); // 默认半径80的圆形镂空
        private Direction direction = Direction.BOTTOM;
        private View targetView;
        private View tipView;
        private int targetViewId;
        private int tipLayoutId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public Builder setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public Builder setBorderDashSize(int borderDashSize) {
            this.borderDashSize = borderDashSize;
            return this;
        }

        public Builder setShowBorder(boolean showBorder) {
            this.showBorder = showBorder;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setTipView(View tipView) {
            this.tipView = tipView;
            return this;
        }

        public Builder setTargetViewId(int targetViewId) {
            this.targetViewId = targetViewId;
            return this;
        }

        public Builder setTipLayoutId(int tipLayoutId) {
            this.tipLayoutId = tipLayoutId;
            return this;
        }

        private int marginLeft = 0;
        private int marginTop = 0;
        private int marginRight = 0;
        private int marginBottom = 0;

        public GuideView build() {
            return new GuideView(this);
        }
    }

}
