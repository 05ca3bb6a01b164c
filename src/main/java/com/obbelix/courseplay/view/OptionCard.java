/*
 * Horizontal row of lettered answer buttons built as TextViews. setOptionCount rebuilds the row,
 * and setSelectListener then wires clicks on the children present at that moment, reporting each
 * child's index. updateStyles and setOption recolor buttons to mark the right answer, the user's
 * pick or a chosen option. The static helpers convert between letters and indices.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.res.R;
import com.obbelix.student_lib.util.ScreenUtils;

public class OptionCard extends LinearLayout {

    /**
     * Twelve labels, so a row holds at most twelve options and indices run 0 to 11.
     */
    private static String[] labels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
    private static final String TAG = OptionCard.class.getSimpleName();
    private Context context;
    private OptionClickListener selectListener;

    public OptionCard(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public OptionCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Returns -1 for any string other than A to L, lowercase letters included, and for null, since
     * equals with null is false.
     */
    public static int indexOfLabel(String label) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Indices out of range, negative ones included, give an empty string rather than an exception.
     */
    public static String labelAt(int index) {
        if (index >= 0 && index < labels.length) {
            return labels[index];
        } else {
            return "";
        }
    }

    /**
     * Every button gets 90 x 32 dp, weight 1 and a 20 dp right margin, so the weight shares the
     * row's spare width equally.
     */
    private void applyDefaultLayout(TextView textView) {

        int width = (int) ScreenUtils.dpToPx(getContext(), 90);
        int height = (int) ScreenUtils.dpToPx(getContext(), 32);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = (int) ScreenUtils.dpToPx(getContext(), 20);
        params.topMargin = 0;
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(10);
        textView.setLayoutParams(params);
    }

    private void setDefaultStyle(TextView textView) {
        applyDefaultLayout(textView);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textView.setBackgroundResource(R.drawable.shape_option_card_button_default);
    }

    private void setVStyle(TextView textView) {
        applyDefaultLayout(textView);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        textView.setBackgroundResource(R.drawable.shape_option_card_button_v);
    }

    private void setXStyle(TextView textView) {
        applyDefaultLayout(textView);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        textView.setBackgroundResource(R.drawable.shape_option_card_button_x);
    }

    private void setYStyle(TextView textView) {
        applyDefaultLayout(textView);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.shape_option_card_button_y);
    }

    private void setZStyle(TextView textView) {
        applyDefaultLayout(textView);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorETBoard));
        textView.setBackgroundResource(R.drawable.shape_option_card_button_z);
    }

    /**
     * When the keys match, only that child gets the V style and all others get Z. Otherwise the
     * right child gets V, the user's child X and the rest Z; with four options, rightKey 2 and
     * userKey 0 give X, Z, V, Z. A key that matches no child index, such as -1, gives no child V
     * or X.
     */
    public void updateStyles(int rightKey, int userKey) {

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {

            if (rightKey == userKey) {
                TextView v = (TextView) getChildAt(i);
                if (null != v) {
                    if (i == rightKey) {
                        setVStyle(v);
                    } else {
                        setZStyle(v);
                    }
                }
                continue;
            }

            if (i == rightKey) {
                TextView v = (TextView) getChildAt(rightKey);
                if (null != v) {
                    setVStyle(v);
                }
            } else if (i == userKey) {
                TextView v = (TextView) getChildAt(userKey);
                if (null != v) {
                    setXStyle(v);
                }
            } else {
                TextView v = (TextView) getChildAt(i);
                if (null != v) {
                    setZStyle(v);
                }
            }
        }
    }

    /**
     * Old children are dropped, so listeners wired earlier are lost and setSelectListener must be
     * called again; counts above 12 are capped, so 15 gives twelve buttons.
     */
    public void setOptionCount(int count) {
        removeAllViews();
        for (int i = 0; i < count && i < labels.length; i++) {
            TextView v = new TextView(context);
            setDefaultStyle(v);
            v.setText(labels[i]);
            this.addView(v);
        }
    }

    /**
     * An index outside the children leaves the row unchanged, since getChildAt returns null.
     */
    public void setOption(int i) {
        TextView v = (TextView) getChildAt(i);
        if (null != v) {
            setYStyle(v);
        }
    }

    /**
     * Only affects the children that exist now.
     */
    public void setOptionCardClickable(boolean optionCardClickable) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View x = getChildAt(i);
            x.setClickable(optionCardClickable);
        }
    }

    /**
     * Each child's tag holds its index, and every click is reported with it; children are made
     * clickable again, overriding setOptionCardClickable(false). The listener field is read at
     * click time, so passing null silences clicks without removing the handlers.
     */
    public void setSelectListener(OptionClickListener selectListener) {
        this.selectListener = selectListener;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.setTag(i);
            v.setClickable(true);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //using tag to save view idx
                    Integer idx = (Integer) v.getTag();
                    if (null != OptionCard.this.selectListener) {
                        OptionCard.this.selectListener.onClick(OptionCard.this, idx);
                    }
                }
            });
        }
    }

    public interface OptionClickListener {
        void onClick(OptionCard optionCard, int i);
    }
}
