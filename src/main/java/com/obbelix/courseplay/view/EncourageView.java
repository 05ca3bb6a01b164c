/*
 * Shows a reward bubble centred in the overlay, plays the given text as audio once the bubble
 * appears, and then shrinks the bubble while flying it along a curve onto the like counter, fading
 * it out before the callback fires. showEncourage creates the bubble and starts it; its finish
 * callback leads to flyToTarget, which combines a scale set with the path from createFlyAnimator.
 * The bubble's start position and the counter's bounds are saved in fields by posted runnables,
 * and the fly path reads them, so they must be filled in before the bubble finishes. The animating
 * flag and the running animatorSet let a new call cut short one still in progress.
 */
package com.obbelix.courseplay.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.app.R;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.log.Logger;
import com.obbelix.student_lib.audio.AudioData;
import com.obbelix.student_lib.audio.AudioPlayer;
import com.obbelix.student_lib.util.ScreenUtil;
import com.obbelix.student_lib.widget.BezierEvaluator;
import com.obbelix.student_lib.widget.BubbleView;

public class EncourageView extends LinearLayout {


    private static final String TAG = EncourageView.class.getSimpleName();
    private RelativeLayout encourageLayout;
    private View zanLayout;
    private View cupLayout;
    private TextView cupNumText;

    private TextView zanNumText;
    private BubbleView bubbleView;
    private float bubbleX;
    private float bubbleY;
    private float targetX;
    private float targetY;
    private float targetHeight;
    private float targetWidth;
    /**
     * true from showEncourage until the fly animation ends; a call made while it is true first
     * tears down the bubble in progress.
     */
    private boolean animating;
    private AnimatorSet animatorSet;
    private RelativeLayout.LayoutParams bubbleParams;

    public EncourageView(Context context) {
        super(context);
        initView(context);
    }

    public EncourageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_encourage, this);
        encourageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_encourage);
        zanLayout = rootView.findViewById(R.id.ll_zan);

        cupLayout = rootView.findViewById(R.id.ll_cup);
        zanNumText = (TextView) rootView.findViewById(R.id.tv_zan_num);
        cupNumText = (TextView) rootView.findViewById(R.id.tv_cup_num);
        // the like and cup counters start hidden, and the caller reveals them through
        // setEncourageNumVisibility.
        setEncourageNumVisibility(INVISIBLE);
    }

    public void showEncourage(int type, final String text, final AnimationEndCallback callback) {
        // cancelling a started AnimatorSet also runs its end listener, which removes the old
        // bubble, clears the flag and calls the earlier caller's callback before this call goes
        // on.
        if (animating) {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            if (bubbleView != null) {
                bubbleView.stop();
                encourageLayout.removeView(bubbleView);
                bubbleView = null;
            }
        }

        if (bubbleView != null) {
            bubbleView.removeCallbacks(null);
            bubbleView.clearAnimation();
        }

        animating = true;
        bubbleView = new BubbleView(getContext());

        // scale the bubble relative to a 2048px wide screen
        float ratio = ScreenUtil.getScreenWidth(AppContext.getContext()) / 2048f;
        // for example, a 1024px wide screen gives a ratio of 0.5 and a 600x300 bubble.
        bubbleParams = new RelativeLayout.LayoutParams((int) (1200 * ratio), (int) (600 * ratio));
        bubbleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        encourageLayout.addView(bubbleView, bubbleParams);
        startBubble(type, text, callback);
        // posted so the position is read after layout has centred the bubble; createFlyAnimator
        // uses it as the path start.
        bubbleView.post(new Runnable() {
            @Override
            public void run() {
                bubbleX = bubbleView.getX();
                bubbleY = bubbleView.getY();
            }
        });
        // the like counter's position and size decide where the flying bubble lands.
        zanLayout.post(new Runnable() {
            @Override
            public void run() {
                targetX = zanLayout.getX();
                targetY = zanLayout.getY();
                targetHeight = zanLayout.getHeight();
                targetWidth = zanLayout.getWidth();
            }
        });
    }

    public void setEncourageNumVisibility(int visibility) {
        zanLayout.setVisibility(visibility);
        cupLayout.setVisibility(visibility);
    }

    public void setZanNum(int num) {
        zanNumText.setText(String.valueOf(num));
    }

    public void setCupNum(int num) {
        cupNumText.setText(String.valueOf(num));
    }

    public void cancelPending() {
        if (bubbleView != null) {
            bubbleView.removeCallbacks(null);
        }
    }

    /**
     * the path runs from the bubble's saved top-left to the point that puts the bubble's centre on
     * the counter's centre, bending through a control point halfway across at y 0. For example,
     * with bubbleX 400, targetX 1000, targetWidth 100 and bubbleWidth 600, the end x is 1000 - 300
     * + 50 = 750 and the control x is 700. Alpha falls from 1 to 0 as the fraction goes from 0 to
     * 1.
     */
    private ValueAnimator createFlyAnimator(final View view) {
        int bubbleHeight = bubbleView.getHeight();
        int bubbleWidth = bubbleView.getWidth();
        PointF pointF = new PointF();
        PointF pointEnd = new PointF();

        pointF.x = bubbleX;
        pointF.y = bubbleY;

        // bubbleWidth / 2 and bubbleHeight / 2 are integer divisions, so odd sizes round down.
        pointEnd.x = targetX - bubbleWidth / 2 + targetWidth / 2;
        pointEnd.y = targetY - bubbleHeight / 2 + targetHeight / 2;

        float x = bubbleX + (targetX - bubbleX) / 2;
        float y = 0;

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(new PointF(x, y)), pointF, pointEnd);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                view.setX(pointF.x);
                view.setY(pointF.y);
                float fraction = animation.getAnimatedFraction();
                view.setAlpha(1.0f - fraction);
            }
        });

        return valueAnimator;
    }

    /**
     * onShow starts the spoken text as the bubble appears, and onFinish hands the bubble to the
     * fly-out step.
     */
    private void startBubble(final int typeCorrect, final String text, final AnimationEndCallback callback) {
        if (bubbleView != null) {
            bubbleView.start(typeCorrect, new BubbleView.Callback() {
                @Override
                public void onShow() {
                    playAudio(text);
                }

                @Override
                public void onFinish() {
                    flyToTarget(bubbleView, callback);
                }
            });
        }
    }

    /**
     * the scale animators act on the bubbleView field while the path animator moves the view
     * passed in, and both share the same 600 ms.
     */
    private void flyToTarget(View bubble, final AnimationEndCallback callback) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(bubbleView, "scaleX", 1.0f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(bubbleView, "scaleY", 1.0f, 0f);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log(TAG, "onAnimationEnd");
                if (bubbleView != null) {
                    bubbleView.stop();
                    bubbleView.clearAnimation();
                    encourageLayout.removeView(bubbleView);
                    bubbleView = null;
                }
                animating = false;
                animatorSet = null;
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.log(TAG, "onAnimationCancel");

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(scaleSet, createFlyAnimator(bubble));
        // a duration set on the AnimatorSet overrides the durations of all its child animators.
        animatorSet.setDuration(600);
        animatorSet.start();
    }


    /**
     * the text is wrapped in an AudioData and handed to the shared player.
     */
    private void playAudio(String text) {
        AudioData bubbleAnimAudioData = new AudioData(text);
        AudioPlayer.getInstance().play(bubbleAnimAudioData);
    }


    public interface AnimationEndCallback {
        void onEnd();
    }

}
