/*
 * A ScrollView whose height is capped at 140 dp: it wraps shorter content and scrolls anything
 * taller, by replacing the height constraint during measurement.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obbelix.comm_lib.AppContext;
import com.obbelix.student_lib.util.UiUtils;

/**
 * 高度不超过固定值的ScrollView, 内容超出时可以滚动
 */

public class AutoFitScrollView extends ScrollView {
    /**
     * Converted to pixels once, when the class loads, using the application context's density.
     */
    private static final int maxHeight = UiUtils.dipToPxWithContext(AppContext.getContext(), 140.0F);

    public AutoFitScrollView(Context context) {
        super(context);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is discarded, so the cap applies whatever room the parent
            // offers; AT_MOST lets content under 140 dp shrink the view.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
