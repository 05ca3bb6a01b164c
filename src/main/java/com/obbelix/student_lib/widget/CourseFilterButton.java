/*
 * A filter box built from an inflated layout whose text view carries both the label and the
 * selected state.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.student_lib.R;

/**
 * 课程筛选框
 */

public class CourseFilterButton extends LinearLayout {
    private TextView filterTextView;

    public CourseFilterButton(Context context) {
        super(context);
        initView(context, null);
    }

    public CourseFilterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CourseFilterButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_filter_button, this);
        // inflate with this as root attaches the layout and returns this, so the lookup searches
        // the whole button.
        filterTextView = (TextView) view.findViewById(R.id.tv_filter);
    }

    public void setFilterContent(String filterContent) {
        if (filterTextView != null) {
            filterTextView.setText(filterContent);
        }
    }

    public void setFilterContent(int stringRes) {
        if (filterTextView != null) {
            filterTextView.setText(stringRes);
        }
    }

    /**
     * Only the text view's selected flag changes; the layout's own flag is left alone, which is
     * why isSelected is overridden below.
     */
    public void setFilterSelected(boolean filterSelected) {
        if (filterTextView != null) {
            filterTextView.setSelected(filterSelected);
        }
    }

    @Override
    public boolean isSelected() {
        // Reports the text view's state instead of the layout's, so it matches what
        // setFilterSelected set.
        return filterTextView.isSelected();
    }
}
