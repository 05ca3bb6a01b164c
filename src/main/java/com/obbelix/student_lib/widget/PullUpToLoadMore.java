/*
 * Stacks two scrolling child views vertically and scrolls between them as two pages: showBottom
 * moves to the lower page, and a quick downward fling moves back up. The children report their
 * scroll edges through listeners set up in a posted task, which set topAtBottom and bottomAtTop.
 * onInterceptTouchEvent reads those flags together with state to decide when to take over a move,
 * and onTouchEvent then scrolls this view and snaps on release. Snaps go through scrollToOffset,
 * which starts the Scroller, and computeScroll, which applies each step until the scroll ends.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 这个控件，上拉显示底部布局
 * 这个控件有两个子View(BoardScrollView)
 */
public class PullUpToLoadMore extends ViewGroup {
    public static String TAG = PullUpToLoadMore.class.getName();

    Scroller scroller = new Scroller(getContext());

    //分别表示上面和下面的子View
    BoardScrollView topView;
    BoardScrollView bottomView;

    //系统最小移动距离
    public int touchSlop;
    /**
     * Finger y of the previous event, in this view's coordinates; both onInterceptTouchEvent and
     * onTouchEvent write it.
     */
    int lastY;
    boolean isDragging;

    VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Compared with a velocity computed per 1000 ms, so it is in pixels per second.
     */
    int minFlingVelocity = 200;

    /**
     * 0 while the top page is shown, 1 after showBottom has scrolled to the bottom page.
     */
    int state = 0;
    int topBottom;
    int topHeight;

    // 当第一个(顶部)View的的下边处于底部时为true
    public boolean topAtBottom = false;
    // 当第二个(底部)View的滚动回调值为0时为true
    public boolean bottomAtTop = false;

    public PullUpToLoadMore(Context context) {
        super(context);
        initViews();
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Posted so that the children exist when they are looked up; until it runs, topView,
        // bottomView and touchSlop are unset, and the first two children must be BoardScrollView
        // or the casts throw.
        post(new Runnable() {
            @Override
            public void run() {
                topView = (BoardScrollView) getChildAt(0);
                bottomView = (BoardScrollView) getChildAt(1);
                topView.setScrollListener(new BoardScrollView.ScrollListener() {
                    @Override
                    public void onReachTop() {
                    }

                    @Override
                    public void onReachBottom() {
                        topAtBottom = true;
                    }

                    @Override
                    public void onScrolled(int dy) {
                    }

                    @Override
                    public void onNotAtBottom() {
                        topAtBottom = false;
                    }
                });

                bottomView.setScrollListener(new BoardScrollView.ScrollListener() {
                    @Override
                    public void onReachTop() {
                    }

                    @Override
                    public void onReachBottom() {
                    }

                    @Override
                    public void onScrolled(int dy) {
                        if (dy == 0) {
                            bottomAtTop = true;
                        } else {
                            bottomAtTop = false;
                        }
                    }

                    @Override
                    public void onNotAtBottom() {
                    }
                });

                // This is the snap target for the bottom page. It equals the top child's height
                // because onLayout stacks the children from the top; showBottom sets it again
                // once the children have been laid out.
                topBottom = topView.getBottom();
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cleared on every event, so a child's request to block interception lasts at most until
        // the next event.
        requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        int dy;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // An upward drag of at least touchSlop is taken over only while the top child sits
                // at its bottom and the top page is shown.
                if (topAtBottom) {
                    dy = lastY - y;
                    if (dy > 0 && state == 0 && dy >= touchSlop) {
                        isDragging = true;
                        lastY = y;
                    }
                }
                if (bottomAtTop) {
                    dy = lastY - y;
                    // dy below zero means the finger moved down; on the bottom page, with the
                    // bottom child at its top, this starts a drag back toward the top page.
                    if (dy < 0 && state == 1 && Math.abs(dy) >= touchSlop) {
                        isDragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
        }
        // Stays true until ACTION_UP in onTouchEvent clears it, so later moves go straight to
        // onTouchEvent.
        return isDragging;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int offset;
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                offset = lastY - y;
                if ((getScrollY() + offset) < 0) {
                    // When the move would scroll above 0, the sum plus its absolute value is 0, so
                    // the move is dropped: scrollY 100 and offset -150 give -50 + 50 = 0.
                    offset = getScrollY() + offset + Math.abs(offset + getScrollY());
                }
                // Stops the viewport's bottom at the bottom child's bottom: height 800, child
                // bottom 2000, scrollY 1100 and offset 200 give 2000 - 800 - 1100 = 100.
                if (getScrollY() + offset + getHeight() > bottomView.getBottom()) {
                    offset = offset - (offset + getScrollY() - (bottomView.getBottom() - getHeight()));
                }
                // Only moves toward scroll position 0 are applied here; upward moves do not
                // scroll.
                if (offset <= 0)
                    scrollBy(0, offset);
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                //computeCurrentVelocity must be called before getYVelocity
                velocityTracker.computeCurrentVelocity(1000);
                // Positive means the finger moved down.
                float velY = velocityTracker.getYVelocity();
                if (state != 0) {
                    // On the bottom page, a downward release faster than minFlingVelocity returns
                    // to the top page; anything slower snaps back to topBottom.
                    if (velY > 0 && velY > minFlingVelocity) {
                        scrollToOffset(0);
                        state = 0;
                    } else {
                        scrollToOffset(topBottom);
                    }
                }
                break;
        }
        lastY = y;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets this view's own specs, so their stacked heights can exceed this view's
        // height; scrolling reveals the excess.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Children are placed in this view's own coordinates, whatever its position in its parent.
        t = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(0, t, r - l, t + child.getMeasuredHeight());
            t += child.getMeasuredHeight();
        }
    }

    /**
     * Animates from the current scrollY to offsetY; invalidate leads the framework to call
     * computeScroll, which steps the motion.
     */
    private void scrollToOffset(int offsetY) {
        int dy = offsetY - getScrollY();
        scroller.startScroll(getScrollX(), getScrollY(), 0, dy);
        invalidate();
    }

    public void showBottom() {
        // The scroll target is the top child's height, which is also where a slow release snaps
        // back to. The state stays 0 if layout has not happened yet.
        topHeight = topView.getHeight();
        if (topHeight > 0) {
            topBottom = topHeight;
            scrollToOffset(topHeight);
            state = 1;
        }
    }

    @Override
    public void computeScroll() {
        // On each frame, applies the Scroller's position and asks for another draw until the
        // scroll ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }


}
