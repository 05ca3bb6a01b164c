/*
 * Gives views a drawn shadow as their background. The dp offset and blur radius are converted to
 * pixels with the context captured at the first getInstance call. They are wrapped in a
 * ShadowProperty and a ShadowDrawable, which is set as the view's background, and the view is then
 * switched to a software layer.
 */
package com.obbelix.student_lib.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.obbelix.student_lib.widget.ShadowDrawable;
import com.obbelix.student_lib.widget.ShadowProperty;

public class ShadowHelper {
    private static volatile ShadowHelper instance;
    /**
     * Static, and set only when the instance is created, so contexts passed to later getInstance
     * calls are ignored.
     */
    private static Context appContext;

    private ShadowHelper(Context context) {
        appContext = context;
    }

    public static ShadowHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShadowHelper.class) {
                if (instance == null) {
                    instance = new ShadowHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 为view添加自定义阴影
     */
    public void applyShadow(View shadowView, float dy, float shadowRadius,
                            int shadowColor, int corner) {
        // dy and shadowRadius are converted from dp to pixels, but corner is passed to
        // ShadowDrawable unconverted.
        ShadowProperty sp = new ShadowProperty().setShadowColor(shadowColor)
                .setShadowDy(UiUtils.dipToPxWithContext(appContext, dy))
                .setShadowRadius(UiUtils.dipToPxWithContext(appContext, shadowRadius));
        ShadowDrawable sd = new ShadowDrawable(sp, corner, 0, 0);

        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            shadowView.setBackground(sd);
        } else {
            shadowView.setBackgroundDrawable(sd);
        }
        // A software layer makes the view render off-screen on the CPU instead of through hardware
        // acceleration.
        ViewCompat.setLayerType(shadowView, View.LAYER_TYPE_SOFTWARE, null);
    }
}
