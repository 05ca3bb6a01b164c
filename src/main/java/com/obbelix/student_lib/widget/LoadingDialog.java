/*
 * An AlertDialog with a custom layout holding an animated progress image and a tip text, shown
 * centred without dimming what lies behind it. The constructor builds the view and starts the
 * animation. onCreate only adjusts the window, and showMessage updates the tip before showing.
 */
package com.obbelix.student_lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.student_lib.R;

/**
 * 加载等待动画.
 */
public class LoadingDialog extends AlertDialog {

    private TextView tipView;
    private Context appContext;

    public LoadingDialog(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
        initView();
    }

    /**
     * The iv_pb image must carry an AnimationDrawable, or the cast after setView throws a
     * ClassCastException. The animation starts here, before the dialog is ever shown.
     */
    private void initView() {
        View view = LayoutInflater.from(appContext).inflate(R.layout.layout_loading, null);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        setView(view);
        ((AnimationDrawable) ((ImageView) view.findViewById(R.id.iv_pb)).getDrawable()).start();
    }

    private void initWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 去除背景窗口的阴影
        getWindow().setDimAmount(0);
    }

    /**
     * tipView is bound in the constructor, so this works on the first call as well.
     */
    public void showMessage(String msg) {
        tipView.setText(msg);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setCanceledOnTouchOutside(false);
    }
}
