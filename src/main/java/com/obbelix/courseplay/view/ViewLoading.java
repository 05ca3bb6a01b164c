/*
 * Loading indicator with an animated spinner and a tip text that callers set. All three
 * constructors run the same setup, so XML and code creation behave alike.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.res.R;

public class ViewLoading extends RelativeLayout {

    private TextView tipText;
    private Context context;

    public ViewLoading(Context context) {
        super(context);
        this.initView(context);
    }

    public ViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public ViewLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    /**
     * The spinner animation starts when the view is built, and nothing here stops it. The
     * ImageView id comes from student_lib's R class rather than com.obbelix.res.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_loading_container, this);
        tipText = (TextView) findViewById(R.id.tv_tip);
        // The spinner's drawable must be an AnimationDrawable, or this cast fails during
        // construction.
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) findViewById(com.obbelix.student_lib.R.id.iv_pb)).getDrawable();
        anim.start();
    }

    /**
     * tipText is found in initView, which every constructor calls, so it is set before this can
     * run.
     */
    public void setText(String text) {
        this.tipText.setText(text);
    }
}
