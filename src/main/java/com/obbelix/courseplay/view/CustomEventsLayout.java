/*
 * Lets a parent layout take over touch handling: a TouchListener gets every touch event this
 * layout sees, and a SlideListener is told about horizontal swipes measured from the down point to
 * the up or cancel point. onInterceptTouchEvent takes events from children when a listener
 * applies, and onTouchEvent records gesture state before passing the event to the listener or the
 * platform.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomEventsLayout extends RelativeLayout {

    /**
     * The value returned by handleTouch becomes onTouchEvent's result, so it decides whether the
     * rest of the gesture keeps arriving here.
     */
    public interface TouchListener {
        boolean handleTouch(MotionEvent ev);
    }

    public interface SlideListener {

        void onSwipeRight();
        void onSwipeLeft();

    }

    private static final String TAG = CustomEventsLayout.class.getSimpleName();
    private boolean touchDown = false;
    private boolean moved = false;
    private float downX;
    private float downY;
    private TouchListener touchListener;
    private SlideListener slideListener;

    public CustomEventsLayout(Context context) {
        super(context);
    }

    public CustomEventsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEventsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a TouchListener every event is intercepted; a SlideListener alone intercepts only
        // once moved is set, which happens in onTouchEvent, so until then children keep the
        // events.
        return touchListener != null || (moved && slideListener !=null) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchDown && moved) {
                    float offsetX = ev.getX() - downX;
                    float offsetY = ev.getY() - downY;
                    // A swipe needs more than 20 px of horizontal travel and under 200 px of
                    // vertical travel. Down at (100, 50) and up at (140, 80) give offsets 40 and
                    // 30, so onSwipeRight fires; up at (110, 50) gives only 10 and nothing fires.
                    if (Math.abs(offsetX) > 20 && Math.abs(offsetY) < 200) {
                        if (slideListener != null) {
                            if (offsetX > 0) {
                                slideListener.onSwipeRight();

                            } else {
                                slideListener.onSwipeLeft();
                            }
                        }
                    }
                }
                // Reset on both up and cancel, so the next gesture starts without a stale down
                // point or move flag.
                touchDown = false;
                moved = false;
                break;
            default:
                break;
        }

        // The TouchListener's answer wins; with only a SlideListener the event is consumed because
        // ret stays true, and with neither the platform decides.
        if (touchListener != null) {
            ret = touchListener.handleTouch(ev);
        } else if (slideListener == null) {
            ret = super.onTouchEvent(ev);
        }

        return ret;
    }

    /**
     * A null argument is ignored, so the current TouchListener stays in place and can't be removed
     * this way.
     */
    public void setTouchListener(TouchListener listener) {
        if (listener != null) {
            this.touchListener = listener;
        }
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
