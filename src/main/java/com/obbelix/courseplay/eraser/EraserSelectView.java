/*
 * An ImageView that draws a dashed selection box over its image, filled with a translucent white
 * and carrying eight round handles, and lets the user drag parts of the box. The box's four sides
 * live on the Edge constants rather than in the view. initEdges sets them after the first layout,
 * the draw methods and getCropRect read them, and a drag changes them. A touch runs from
 * onTouchEvent through selectEdge, which picks the touched part and records an offset, to
 * moveEdge, which feeds offset points to that CropWindowEdgeSelector, and ends in releaseEdge. An
 * optional listener is told of each stage.
 */
package com.obbelix.courseplay.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obbelix.comm_lib.log.Logger;
import com.obbelix.student_lib.util.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class EraserSelectView extends ImageView {

    private static final String TAG = EraserSelectView.class.getSimpleName();

    // CONSTRUCTOR METHODS
    //**************************************************************************************
    public EraserSelectView(Context context) {
        super(context);
        init(context);
    }

    public EraserSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Paint borderPaint;
    private Paint overlayPaint;
    private Paint handlePaint;
    /**
     * Distance in pixels (20dp) within which a touch counts as hitting an edge or handle.
     */
    private float touchTolerance;
    /**
     * Null until the first onLayout. It is then the padded view area handed to every edge update;
     * the visible box is the smaller Edge rectangle.
     */
    private RectF cropRect = null;
    /**
     * Null while no drag is in progress; moveEdge ignores moves then.
     */
    private CropWindowEdgeSelector selectedEdge;
    private OnCropTouchListener listener;
    public void setOnTouchEventListener(OnCropTouchListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化所有需要初始化的数据
     */
    private void init(@NonNull Context context) {
        // 1dp, used as the border stroke width.
        int margin = DensityUtils.dpToPx(context, 1);
        //存放框的画笔
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(margin);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(Color.parseColor("#FFFF4141"));
        // Dash pattern in pixels, not dp: 10 drawn, 8 skipped, repeated.
        float[] floats = {10, 8, 10, 8};
        DashPathEffect dashPathEffect = new DashPathEffect(floats, 0);
        borderPaint.setPathEffect(dashPathEffect);
        //框内背景的画笔
        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1));
        overlayPaint.setColor(Color.parseColor("#CCFFFFFF"));
        //存放圆点的画笔
        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
        handlePaint.setColor(Color.parseColor("#FFFF4141"));
        touchTolerance = DensityUtils.dpToPx(context, 20);
        // The first cropRect is inset 5dp on every side from the view's bounds.
        paddingHorizontal = paddingVertical = DensityUtils.dpToPx(context, 5);
    }

    private int paddingVertical = 0;
    private int paddingHorizontal = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.log(TAG, "onLayout=-=-=-=-=-=-=-left=" + left);
        Logger.log(TAG, "onLayout=-=-=-=-=-=-=-top=" + top);
        Logger.log(TAG, "onLayout=-=-=-=-=-=-=-right=" + right);
        Logger.log(TAG, "onLayout=-=-=-=-=-=-=-bottom=" + bottom);
        // Built only on the first layout. Later layouts keep the box where the user left it.
        // left..bottom are in the parent's coordinates; the box, touches and drawing are in the
        // view's own.
        if (cropRect == null) {
            // Uses width and height rather than raw bounds. For example, a 1080x600 view with 15px
            // padding gives cropRect (15, 15, 1065, 585).
            initCropWindow(paddingHorizontal, paddingVertical, right - left - paddingHorizontal, bottom - top - paddingVertical);
        }
    }

    private void initCropWindow(int left, int top, int right, int bottom) {
        cropRect = new RectF(left, top, right, bottom);
        initEdges(cropRect);
        // Only a listener set before the first layout receives this call.
        if (listener != null)
            listener.onCropWindowInitialized();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        drawBorder(canvas);
        drawOverlay(canvas);
        drawHandles(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectEdge(event.getX(), event.getY());
                    // Returns true even when no edge was hit, so this view keeps getting the rest
                    // of the gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveEdge(event.getX(), event.getY());
                    // Stops the parent from taking over the drag, for example by scrolling. The
                    // ACTION_UP/ACTION_CANCEL branch lifts this again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Called on every move, even when no edge is selected and nothing changed.
                    if (listener != null)
                        listener.onCropWindowMoved();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    releaseEdge();
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    //提供给其他view获取当前圈选的区域的方法
    public Rect getCropRect() {
        // Float coordinates are truncated to int by the cast.
        int left = (int) Edge.LEFT.getCoordinate();
        int top = (int) Edge.TOP.getCoordinate();
        int right = (int) Edge.RIGHT.getCoordinate();
        int bottom = (int) Edge.BOTTOM.getCoordinate();
        return new Rect(left, top, right, bottom);
    }
    //初始化选框四条边的坐标
    private void initEdges(@NonNull RectF rect) {
        // Sizes the initial box to 300x150px, centred in the right half of rect. With rect (15,
        // 15, 1065, 585): halfWidth 525, halfHeight (570-150)/2 = 210, halfDif (525-300)/2 =
        // 112.5. That gives LEFT 652.5, TOP 225, RIGHT 952.5, BOTTOM 375.
        float barHeight = 150;
        float barWidth = 300;
        float cropWidth = rect.width();
        float cropHeight = rect.height();
        float halfWidth = cropWidth / 2;
        float halfHeight = (cropHeight - barHeight) / 2;
        float halfDif = (halfWidth - barWidth) / 2;
        Edge.LEFT.initCoordinate(halfDif + halfWidth + rect.left);
        Edge.TOP.initCoordinate(rect.top + halfHeight);
        Edge.RIGHT.initCoordinate(rect.right - halfDif);
        Edge.BOTTOM.initCoordinate(rect.bottom - halfHeight);
    }

    //绘制内部的背景色
    private void drawOverlay(@NonNull Canvas canvas) {
        // Drawn after the border (see drawContent), so the fill covers the inner half of the
        // dashed stroke.
        canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), overlayPaint);
    }

    //绘制外部轮廓
    private void drawBorder(@NonNull Canvas canvas) {
        canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), borderPaint);
    }

    //绘制8个圆点
    private void drawHandles(@NonNull Canvas canvas) {
        // Radius is half of 7dp as converted by dpToPxDefault.
        float radius = DensityUtils.dpToPxDefault(7) / 2;
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        //四角画圆点
        canvas.drawCircle(left, top, radius, handlePaint);
        canvas.drawCircle(right, top, radius, handlePaint);
        canvas.drawCircle(left, bottom, radius, handlePaint);
        canvas.drawCircle(right, bottom, radius, handlePaint);
        //中间线上画圆点
        canvas.drawCircle((right - left) / 2 + left, top, radius, handlePaint);
        canvas.drawCircle((right - left) / 2 + left, bottom, radius, handlePaint);
        canvas.drawCircle(left, (bottom - top) / 2 + top, radius, handlePaint);
        canvas.drawCircle(right, (bottom - top) / 2 + top, radius, handlePaint);
    }

    //记录touchOffset
    private PointF touchOffset = new PointF();

    //检测到按压圆点事件
    private void selectEdge(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // Null when the touch is farther than touchTolerance from every part, which leaves the box
        // unchanged and skips the listener.
        selectedEdge = CropWindowTouchHelper.findTouchedEdge(x, y, left, top, right, bottom, touchTolerance);
        if (selectedEdge != null) {
            // Fills the reused touchOffset field with the gap between finger and edge, so the edge
            // does not jump to the finger on the first move.
            CropWindowTouchHelper.computeTouchOffset(selectedEdge, x, y, left, top, right, bottom, touchOffset);
            invalidate();
            if (listener != null)
                listener.onEdgeSelected();
        }
    }

    //松手时回调
    private void releaseEdge() {
        if (selectedEdge != null) {
            selectedEdge = null;
            invalidate();
        }
        // Fires on every up or cancel, even when no edge was selected.
        if (listener != null)
            listener.onEdgeReleased();
    }

    //移动事件
    private void moveEdge(float x, float y) {
        if (selectedEdge != null) {
            float touchOffsetX = touchOffset.x;
            float touchOffsetY = touchOffset.y;
            // The offset recorded at selection is added back. If the finger went down 6px left of
            // the left edge (offset +6) and is now at x=400, the edge is asked to move to 406.
            float closestX = x + touchOffsetX;
            float closestY = y + touchOffsetY;
            // cropRect is the rectangle built on first layout; it goes to the selected handler
            // together with the adjusted point.
            selectedEdge.updateCropWindow(closestX, closestY, cropRect);
            invalidate();
        }
    }

    /**
     * Callbacks come from layout (onCropWindowInitialized) and touch handling (the other three),
     * in the order the code reaches them.
     */
    public interface OnCropTouchListener {

        void onCropWindowInitialized();

        void onEdgeSelected();

        void onCropWindowMoved();

        void onEdgeReleased();
    }


}
