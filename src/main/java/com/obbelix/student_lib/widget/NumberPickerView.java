/*
 * Draws the texts of displayedValues as rows around the selected index and turns touches into
 * index changes. onDraw places row i at (i - value) rows from the middle, shifted by dragOffset
 * during a drag. onTouchEvent sets dragOffset while dragging; when the finger lifts it turns that
 * offset, or the tapped row, into a new index through changeValue, which clamps it, redraws and
 * tells the listener. setValue and refreshByNewDisplayedValues change the index without calling
 * the listener.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obbelix.student_lib.R;

/**
 * A vertical wheel of texts with one selected row in the middle. Dragging moves the rows and the
 * nearest one snaps into the middle when the finger lifts; a tap on a row above or below the
 * middle selects it.
 */
public class NumberPickerView extends View {

    /** rows shown at once, the selected one in the middle */
    private static final int SHOWN_COUNT = 5;

    /**
     * Starts empty, so the view draws only the dividers and ignores touches until texts are set.
     */
    private String[] displayedValues = new String[0];
    /**
     * Index into displayedValues of the row shown in the middle.
     */
    private int value;
    private OnValueChangeListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int selectedColor;
    private final int normalColor;
    private final float selectedTextSize;
    private final float normalTextSize;
    /**
     * Movement of up to this many px still counts as a tap.
     */
    private final int touchSlop;

    private float downY;
    /** drag distance in px; positive when the rows move down */
    private float dragOffset;
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        selectedColor = ContextCompat.getColor(context, R.color.colorTheme);
        normalColor = ContextCompat.getColor(context, R.color.colorTextHint);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.colorDivider));
        dividerPaint.setStrokeWidth(density);
        selectedTextSize = 18 * density;
        normalTextSize = 15 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the texts; the selected index is kept if it is still in range.
     */
    public void refreshByNewDisplayedValues(String[] values) {
        // A null array becomes empty. With value 7 and five new texts, value becomes 4; with no
        // texts it becomes 0. The listener is not called.
        displayedValues = values == null ? new String[0] : values;
        if (value >= displayedValues.length) {
            value = Math.max(0, displayedValues.length - 1);
        }
        invalidate();
    }

    /**
     * Selects the index without calling the listener.
     */
    public void setValue(int value) {
        // An out-of-range index is ignored without error.
        if (value >= 0 && value < displayedValues.length) {
            this.value = value;
            invalidate();
        }
    }

    public int getValue() {
        return value;
    }

    private float getRowHeight() {
        // Zero before layout; with a height of 440 and no padding each row is 88 px.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / SHOWN_COUNT;
    }

    private void changeValue(int newValue) {
        // Clamps into 0 to length-1, so -2 becomes 0. It redraws even when the index stays the
        // same but reports only a real change.
        newValue = Math.max(0, Math.min(displayedValues.length - 1, newValue));
        int oldValue = value;
        value = newValue;
        invalidate();
        if (oldValue != newValue && listener != null) {
            listener.onValueChange(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44 dp per row: at density 2 the wanted height is 440 px plus padding, and resolveSize
        // fits that to the parent's limit.
        int height = (int) (SHOWN_COUNT * 44 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getRowHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // SHOWN_COUNT / 2 is the integer 2, so the middle row starts two rows below the top
        // padding; with 88 px rows that is 176.
        float middleTop = getPaddingTop() + rowHeight * (SHOWN_COUNT / 2);
        canvas.drawLine(0, middleTop, getWidth(), middleTop, dividerPaint);
        canvas.drawLine(0, middleTop + rowHeight, getWidth(), middleTop + rowHeight, dividerPaint);
        for (int i = 0; i < displayedValues.length; i++) {
            // The row for value sits at middleTop. With value 3, row 4 starts at 264, and a drag
            // of +40 moves every row 40 px down.
            float top = middleTop + (i - value) * rowHeight + dragOffset;
            // Rows wholly outside the padded area are skipped.
            if (top + rowHeight < getPaddingTop() || top > getHeight() - getPaddingBottom()) {
                continue;
            }
            // the row nearest the middle is drawn as selected while dragging too
            boolean selected = Math.abs(top - middleTop) < rowHeight / 2;
            textPaint.setColor(selected ? selectedColor : normalColor);
            textPaint.setTextSize(selected ? selectedTextSize : normalTextSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so subtracting half the sum of ascent and descent centres the
            // glyphs vertically in the row.
            float baseline = top + rowHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(displayedValues[i], centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no texts lets touches pass to the views behind.
        if (displayedValues.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Measured from the down point, not from where the slop was passed.
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                float rowHeight = getRowHeight();
                if (dragging) {
                    // Dragging down brings earlier rows into the middle, hence value minus rows.
                    // An offset of 100 with 88 px rows rounds to 1 and selects value-1; an offset
                    // of -130 rounds to -1 and selects value+1.
                    int rows = Math.round(dragOffset / rowHeight);
                    dragOffset = 0;
                    changeValue(value - rows);
                } else {
                    float middleTop = getPaddingTop() + rowHeight * (SHOWN_COUNT / 2);
                    // floor maps the middle row to 0 and the row above it to -1: a tap at y 100
                    // with middleTop 176 gives floor(-0.86) = -1.
                    int rows = (int) Math.floor((event.getY() - middleTop) / rowHeight);
                    changeValue(value + rows);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The drag is dropped without changing the index; dragging is reset on the next
                // down.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
