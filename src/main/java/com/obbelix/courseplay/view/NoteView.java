/*
 * Replays pen events in the background and shows the result on screen. The offscreen bitmap is
 * created on the first layout pass with a non-zero size, which also loads the black pen icon and
 * starts a refresh that calls postInvalidate every 200 ms. setPageNote hands over a note and runs
 * the drawing loop on ExecutorUtils; clear wipes the strokes, and release frees both bitmaps and
 * stops the refresh. The worker shares paint, penBitmap and the bitmap with onDraw, guarded by the
 * lock array and the bitmap's own monitor.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obbelix.comm_lib.concurrent.ExecutorUtils;
import com.obbelix.courseplay.entity.CoursePageNote;
import com.obbelix.res.R;
import com.obbelix.rtc.PenEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Overlay that replays pen strokes from a CoursePageNote into an offscreen bitmap through
 * ExecutorUtils. It shows that bitmap with a pen icon placed at the start of the last stroke.
 */
public class NoteView extends View {

    private final String TAG = NoteView.class.getSimpleName();
    private Paint paint = new Paint();
    private Bitmap bitmap;
    private Bitmap penBitmap;
    private Canvas canvas = new Canvas();
    private int penX = 0;
    private int penY = 0;
    private CoursePageNote pageNote;
    private Runnable drawRunnable;
    /**
     * Reposts itself, so the view redraws every 200 ms from bitmap creation until release removes
     * the callback.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            postDelayed(this, 200);
        }
    };
    /**
     * True while the drawing loop runs; clear and release set it false to stop the loop, and
     * startDrawing queues no new loop while it is true.
     */
    private AtomicBoolean drawing = new AtomicBoolean();
    /**
     * Zero-length array used only as a monitor for pen color and icon changes against onDraw and
     * release.
     */
    private byte[] lock = new byte[0];

    public NoteView(Context context) {
        this(context, null, -1);
    }

    public NoteView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    // Runs on every layout pass until the bitmap exists, then removes itself, so
                    // a pass after release makes nothing again. The bitmap needs a non-zero size.
                    if (bitmap == null) {
                        if (0 < getWidth() && 0 < getHeight()) {
                            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
                            canvas.setBitmap(bitmap);
                            loadDefaultPen();
                            postDelayed(invalidateRunnable, 200);
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Top two bits of the low byte, giving 0 to 3: 0x40 yields 1 and 0xC0 yields 3. Only 1 draws a
     * line.
     */
    private int extractPressure(int pressure) {
        return ((pressure & 0xC0) >> 6);
    }

    /**
     * Low five bits, giving 0 to 31: 0x23 yields 3. setColor acts on 0 to 3 only.
     */
    private int extractColorIndex(int reserve) {
        return (reserve & 0x1F);
    }

    private void loadDefaultPen() {
        penBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pen_black);
    }

    private void initPaint() {
        // Strokes stay this grey until an event with color index 0 to 3 goes through setColor.
        paint.setARGB(0xF1, 86, 86, 86);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        drawRunnable = new Runnable() {
            @Override
            public void run() {
                if (pageNote != null) {
                }
                // The loop drains queued events until none is left or clear() or release() resets
                // the flag. It works on the note and bitmap it starts with, as release may clear
                // both fields meanwhile; before the first layout there is no bitmap and the events
                // wait.
                drawing.set(true);
                CoursePageNote note = pageNote;
                Bitmap target = bitmap;
                if (null != note && null != target) {
                    PenEvent penEvent = note.getPenEventToDraw();
                    while ((null != penEvent) && (drawing.get())) {
                        synchronized (lock) {
                            setColor(penEvent.reserve);
                        }
                        int pressure = extractPressure(penEvent.pressure);
                        if (pressure == 1) {
                            // Uses the same monitor as onDraw and release, so the bitmap is never
                            // drawn or recycled mid-line; one that release recycled is not drawn.
                            synchronized (target) {
                                if (target.isRecycled()) {
                                    break;
                                }
                                canvas.drawLine(penEvent.x1, penEvent.y1, penEvent.x2, penEvent.y2, paint);
                                penX = penEvent.x1;
                                penY = penEvent.y1;
                            }
                        }
                        penEvent = note.getPenEventToDraw();
                    }
                }
                drawing.set(false);
            }

        };
    }

    /**
     * Each known index sets the stroke color and replaces the pen icon with the matching one,
     * recycling the old icon first; indices 4 and above leave both unchanged. It runs for every
     * event, so each event with a known index decodes the icon again.
     */
    private void setColor(int reserve) {
        switch (extractColorIndex(reserve)) {
            case 0:
                paint.setColor(Color.BLUE);
                if (null != penBitmap)
                    penBitmap.recycle();
                penBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pen_blue);
                break;
            case 1:
                paint.setColor(Color.RED);
                if (null != penBitmap)
                    penBitmap.recycle();
                penBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pen_red);
                break;
            case 2:
                paint.setColor(Color.BLACK);
                if (null != penBitmap)
                    penBitmap.recycle();
                penBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pen_black);
                break;
            case 3:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.noteview_pen_color));
                if (null != penBitmap)
                    penBitmap.recycle();
                penBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pen_green);
                break;
            default:
                break;
        }
    }

    /**
     * Queues the loop on ExecutorUtils unless one is already running.
     */
    public void startDrawing() {
        if (!drawing.get()) {
            ExecutorUtils.execute(drawRunnable);
        }
    }

    public void clear() {

        // Before the view has a size, nothing is stopped, reset or erased.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // The loop is stopped before the note is reset and the bitmap is erased to fully
        // transparent, so old strokes vanish while the note stays attached.
        drawing.set(false);
        if (null != pageNote)
            pageNote.reset();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.argb(0, 0, 0, 0));
        }
    }

    /**
     * The flag drops first so the loop stops at its next check. The bitmap is recycled under its
     * own monitor, which the loop checks with isRecycled, and the pen icon under lock. The fields
     * become null, so onDraw draws nothing and a new note must come through setPageNote.
     */
    public void release() {
        drawing.set(false);
        if (null != pageNote) {
            pageNote.reset();
            pageNote = null;
        }
        if (null != bitmap) {
            synchronized (bitmap) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        synchronized (lock) {
            if (null != penBitmap) {
                penBitmap.recycle();
                penBitmap = null;
            }
        }
        removeCallbacks(invalidateRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pen icon is drawn before the strokes, so strokes lie over it.
        if (null != bitmap) {
            synchronized (lock) {
                canvas.drawBitmap(penBitmap, penX, penY, paint);
            }
            synchronized (bitmap) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }

    /**
     * If a loop is already running it keeps the note it started with, and events of this note wait
     * for a later startDrawing.
     */
    public void setPageNote(CoursePageNote pageNote) {
        this.pageNote = pageNote;
        startDrawing();
    }

}
