/*
 * ViewFlipper that leads the user through a pen check on four screens: a start guide, a spinning
 * progress screen, an error screen with retry and a finish screen with a tip. StepViews inflates
 * the screens in that order, so child indices 0 to 3 are what showLoadStep, showErrorStep and
 * showFinishStep select, and the first screen shows at the start. Clicks on the guide, retry and
 * finish buttons go to StepViews, which forwards them to the listeners stored by the setters.
 */
package com.obbelix.student.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student.R;

public class PenDetectView extends ViewFlipper {

    protected int layoutFirst;

    protected int layoutLoad;

    protected int layoutError;

    protected int layoutFinish;

    private StepViews stepViews;

    private View.OnClickListener retryListener;

    private View.OnClickListener finishListener;

    private View.OnClickListener startCheckListener;


    private boolean deviceBound;

    public PenDetectView(Context context) {
        this(context, null);
    }

    public PenDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * The index is a child position in inflation order, and ViewAnimator wraps an out-of-range
     * index to the first or last child.
     */
    private void showStep(int index) {
        setDisplayedChild(index);
    }

    private void initViews(Context context, AttributeSet attrs) {
        String deviceAddress = Prefs.getString("setting_prefs", "device_address", "");

        // True when a non-empty device address has been saved in setting_prefs.
        deviceBound = !TextUtils.isEmpty(deviceAddress);

        // These ids must be set before StepViews is built, because its constructor inflates from
        // these fields.
        layoutFirst = R.layout.layout_detect_first;
        layoutLoad = R.layout.layout_detect_load;
        layoutError = R.layout.layout_detect_error;
        layoutFinish = R.layout.layout_detect_finish;

        stepViews = new StepViews(context);
    }

    public void showLoadStep() {
        showStep(1);
    }

    public void showErrorStep() {
        showStep(2);
    }

    public void showFinishStep() {
        showStep(3);
    }

    /**
     * Listeners are read at click time, so they may be set after construction, and an unset one
     * makes that click do nothing.
     */
    public void setFinishListener(View.OnClickListener listener) {
        finishListener = listener;
    }

    /**
     * The finish tip view is looked up in the StepViews constructor, so this works any time after
     * construction.
     */
    public void setGuideFinishTips(String str) {
        stepViews.finishTip.setText(str);
    }


    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void setStartCheckListener(View.OnClickListener listener) {
        startCheckListener = listener;
    }

    private class StepViews implements View.OnClickListener {

        private View firstLayout;

        private TextView firstGuide;

        private View loadLayout;

        private ImageView progressBar;

        private View errorLayout;

        private TextView retryButton;

        private View finishLayout;

        private TextView finishButton;

        private TextView finishTip;

        /**
         * View.inflate with a root returns the root itself, so each layout field is this flipper
         * and each findViewById searches all four screens. The ids must therefore differ across
         * the layouts.
         */
        public StepViews(Context context) {

            firstLayout = inflate(context, layoutFirst, PenDetectView.this);
            firstGuide = (TextView) firstLayout.findViewById(R.id.tv_guide_first);
            firstGuide.setOnClickListener(this);

            loadLayout = inflate(context, layoutLoad, PenDetectView.this);
            progressBar = (ImageView) loadLayout.findViewById(R.id.pb);


            errorLayout = inflate(context, layoutError, PenDetectView.this);
            retryButton = (TextView) errorLayout.findViewById(R.id.tv_guide_retry);

            finishLayout = inflate(context, layoutFinish, PenDetectView.this);
            finishTip = (TextView) finishLayout.findViewById(R.id.tv_finish_guide_tip);
            finishButton = (TextView) finishLayout.findViewById(R.id.tv_guide_finish);

            retryButton.setOnClickListener(this);
            finishButton.setOnClickListener(this);

            // Spins the progress image about its centre once per second at constant speed,
            // repeating without end.
            RotateAnimation rotateAnimation = new RotateAnimation(0,
                    360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            progressBar.setAnimation(rotateAnimation);
            rotateAnimation.start();
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, because this one listener serves all three
            // buttons.
            switch (v.getId()) {
                case R.id.tv_guide_first:
                    if (startCheckListener != null) {
                        startCheckListener.onClick(v);
                    }
                    break;
                case R.id.tv_guide_finish:
                    if (finishListener != null) {
                        finishListener.onClick(v);
                    }
                    break;
                case R.id.tv_guide_retry:
                    if (retryListener != null) {
                        retryListener.onClick(v);

                    }
                    break;
                default:
                    break;
            }
        }
    }
}
