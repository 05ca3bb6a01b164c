/*
 * Title-bar activity whose window can be sized as fractions of the display, with its own opacity
 * and background dim; it adds nothing to onCreate.
 */
package com.obbelix.student_lib.base;

import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

public abstract class TitleBarDialogActivity extends TitleBarActivity {

    protected void setWindowSize(float height, float width, float percent, float alpha) {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Same arithmetic as SizedDialogActivity: display dimension times fraction, truncated to
        // int.
        params.height = (int) (display.getHeight() * height);

        params.width = (int) (display.getWidth() * width);

        // 设置窗口的透明度，0为透明  1为不透明
        params.alpha = percent;
        //设置窗口的背景变暗 ，1为全暗
        params.dimAmount = alpha;

        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
