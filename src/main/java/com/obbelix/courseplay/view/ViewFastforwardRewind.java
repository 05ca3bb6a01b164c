/*
 * Inflates a two-text layout and lets callers set the left and right texts together.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.res.R;

public class ViewFastforwardRewind extends LinearLayout {

    private TextView leftText;
    private TextView rightText;
    private Context context;

    public ViewFastforwardRewind(Context context) {
        super(context);
        initView(context);
    }

    public ViewFastforwardRewind(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public ViewFastforwardRewind(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    /**
     * All three constructors share this; inflating into this attaches the layout's views as
     * children, so findViewById finds the two text views.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_fast_forward_rewind, this);
        leftText = (TextView) findViewById(R.id.view_left_content);
        rightText = (TextView) findViewById(R.id.view_right_content);
    }

    /**
     * Both texts are replaced on every call, so a caller changing one must pass the other again.
     */
    public void setTexts(String left, String right) {
        this.leftText.setText(left);
        this.rightText.setText(right);
    }
}
