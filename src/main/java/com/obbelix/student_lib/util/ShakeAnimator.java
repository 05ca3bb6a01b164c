/*
 * Plays the R.anim.shake animation resource on the given view; the context is only used to load
 * the animation.
 */
package com.obbelix.student_lib.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obbelix.student_lib.R;

public class ShakeAnimator {
    public static void shakeView(final Context context, final View view) {
        Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(shakeAnim);
    }
}
