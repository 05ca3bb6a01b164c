/*
 * A button for the course history page made of an inflated root and label, styled from XML
 * attributes and switched between enabled and disabled looks at run time. The enabled and disabled
 * left icons are kept in fields and put onto the label by setButtonEnable, while setButtonStyle
 * swaps background and text colours between two fixed selector pairs.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.student_lib.R;

/**
 * 历史课程页面使用button
 */

public class CourseHistoryButton extends LinearLayout {
    /**
     * Any value other than STYLE_SECONDARY selects the primary look in setButtonStyle.
     */
    public static final int STYLE_SECONDARY = 0;
    public static final int STYLE_PRIMARY = 1;

    private static final String TAG = CourseHistoryButton.class.getSimpleName();

    private View rootView;
    private TextView labelView;
    private Drawable background;
    private Drawable leftDrawable;
    private Drawable leftDrawableDisabled;
    /**
     * Colour state list resource read from XML; -1 when the attribute is missing.
     */
    private int textColorId;

    public CourseHistoryButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public CourseHistoryButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CourseHistoryButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_history_button, this);
        rootView = view.findViewById(R.id.rl_root);
        labelView = (TextView) view.findViewById(R.id.tv_label);

        // Styling is read only when inflated from XML; the one-argument constructor leaves
        // background, icons and colour unset, so setLeftDrawables must be called before
        // setButtonEnable.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CourseHistoryButton);
            background = array.getDrawable(R.styleable.CourseHistoryButton_background);
            leftDrawable = array.getDrawable(R.styleable.CourseHistoryButton_leftDrawableNormal);
            leftDrawableDisabled = array.getDrawable(R.styleable.CourseHistoryButton_leftDrawableDisable);
            textColorId = array.getResourceId(R.styleable.CourseHistoryButton_textColor, -1);
            String buttonText = array.getString(R.styleable.CourseHistoryButton_text);
            // Every value is read before recycle, since the TypedArray must not be used
            // afterwards.
            array.recycle();
            // 初始化数据
            rootView.setBackground(background);
            labelView.setText(buttonText);
            // When attributes are present, textColor and leftDrawableNormal must be set as well,
            // as both are used here without a check.
            final ColorStateList textColorList = getResources().getColorStateList(textColorId);
            labelView.setTextColor(textColorList);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            labelView.setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    public void setButtonLabel(String label) {
        labelView.setText(label);
    }

    public String getButtonLabel() {
        return labelView.getText().toString();
    }

    public void setButtonLabel(int labelStrRes) {
        labelView.setText(getContext().getString(labelStrRes));
    }

    /**
     * Enabling both views lets their selectors pick the matching colour and background, while the
     * icon is swapped explicitly between the two stored drawables.
     */
    public void setButtonEnable(boolean enable) {
        if (enable) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            labelView.setCompoundDrawables(leftDrawable, null, null, null);
        } else {
            leftDrawableDisabled.setBounds(0, 0, leftDrawableDisabled.getMinimumWidth(), leftDrawableDisabled.getMinimumHeight());
            labelView.setCompoundDrawables(leftDrawableDisabled, null, null, null);
        }
        labelView.setEnabled(enable);
        rootView.setEnabled(enable);
    }

    public void setButtonStyle(int style) {
        if (style == STYLE_SECONDARY) {
            rootView.setBackgroundResource(R.drawable.bg_btn_secondary_selector);
            labelView.setTextColor(getResources().getColorStateList(R.color.color_btn_theme_selector));

        } else {
            rootView.setBackgroundResource(R.drawable.bg_btn_primary_secondary_selector);
            labelView.setTextColor(getResources().getColorStateList(R.color.color_btn_white_selector));
        }
    }

    /**
     * Only stores the drawables; the label shows them after the next setButtonEnable call.
     */
    public void setLeftDrawables(Drawable drawableEnable, Drawable drawableDisable) {
        leftDrawable = drawableEnable;
        leftDrawableDisabled = drawableDisable;
    }
}
