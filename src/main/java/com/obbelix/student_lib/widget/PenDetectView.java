/*
 * Shows a three-page flow for detecting a pen: a loading page with a spinning image, an error page
 * with retry and help controls, and a finish page. StateViews inflates the pages in that order, so
 * the STATE_ constants double as child indexes and showLoading, showError and showFinish just flip
 * to a child. Clicks on page buttons are routed through StateViews to listeners the host sets, and
 * the error page swaps two board images on a timed loop.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbelix.comm_lib.prefs.SharedPrefsUtils;
import com.obbelix.student_lib.R;

/**
 * 手写笔连接引导页面
 *
 */

public class PenDetectView extends ViewFlipper {
    /**
     * Assigned in initLayoutIds before StateViews is created, since its constructor inflates them.
     */
    protected int loadLayoutId;
    protected int errorLayoutId;
    protected int finishLayoutId;
    private StateViews stateViews;
    private OnClickListener retryListener;
    private OnClickListener startCheckListener;
    private OnClickListener finishListener;

    /**
     * Indexes into the flipper's children; they hold only while the loading, error and finish
     * layouts each add one child, in that order.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_FINISH = 2;

    public PenDetectView(Context context) {
        this(context, null);
    }

    public PenDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutIds(context, attrs);
    }

    private void initLayoutIds(Context context, AttributeSet attrs) {
        final String PEN_ADDRESS_KEY = "device_address";
        SharedPrefsUtils.getString("setting_prefs", PEN_ADDRESS_KEY, "");

        loadLayoutId = R.layout.layout_detect_load;
        errorLayoutId = R.layout.layout_detect_error;
        finishLayoutId = R.layout.layout_detect_finish;
        // Must come after the layout ids above, which StateViews reads.
        stateViews = new StateViews(context);
    }

    public void setRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setStartCheckListener(OnClickListener startCheckListener) {
        this.startCheckListener = startCheckListener;
    }

    public void setFinishListener(OnClickListener finishListener) {
        this.finishListener = finishListener;
    }

    public void showLoading() {
        showState(STATE_LOADING);
    }

    /**
     * 设置检测中的提示文字
     *
     * @param stringRes
     */
    public void setDectetText(String stringRes) {
        // Guards against a loading layout without this text view.
        if (stateViews.detectingText != null) {
            stateViews.detectingText.setText(stringRes);
        }
    }

    public void showError(String errorText) {
        showState(STATE_ERROR);
        // A null or empty text keeps whatever the error page already shows.
        if (!TextUtils.isEmpty(errorText)) {
            stateViews.errorTipText.setText(errorText);
        }
        // The help link is hidden only when the text equals the timeout tip exactly; any other
        // text, null included, shows it.
        if (getResources().getString(R.string.device_error_timeout_tip).equals(errorText)) {
            stateViews.whatMatchesText.setVisibility(GONE);
        } else {
            stateViews.whatMatchesText.setVisibility(VISIBLE);
        }
    }

    public void showFinish() {
        showState(STATE_FINISH);
    }

    /**
     * Returns the displayed child index; compare it with the STATE_ constants.
     */
    public int getDisPlayState() {
        return getDisplayedChild();
    }

    private void showState(int state) {
        setDisplayedChild(state);
    }

    public void setGuideFinishTips(String tips) {
        stateViews.finishTipText.setText(tips);
    }

    /**
     * 错误页板子图片循环切换时使用的透明度动画
     *
     * @return 透明度动画
     */
    public Animation getAlphaAnimationIn() {
        // Both ends are 1, so opacity stays full; the 800 ms run serves as the timer for the image
        // swaps in StateViews.
        AlphaAnimation animationIn = new AlphaAnimation(1f, 1f);
        animationIn.setInterpolator(new DecelerateInterpolator());
        animationIn.setDuration(800);
        return animationIn;
    }

    /**
     * 错误页板子图片循环切换时使用的透明度动画
     *
     * @return 透明度动画
     */
    public Animation getAlphaAnimationOut() {
        // Same constant-opacity 800 ms timer, as a separate instance so each half of the loop has
        // its own listener.
        AlphaAnimation animationOut = new AlphaAnimation(1f, 1f);
        animationOut.setInterpolator(new DecelerateInterpolator());
        animationOut.setDuration(800);
        return animationOut;
    }

    /**
     * 封装不同状态的View
     */
    private class StateViews implements OnClickListener {
        private View loadingView;
        private View errorView;
        private View hintView;
        private View finishView;
        private TextView retryButton;
        private TextView finishButton;
        private TextView wrongHint;
        private TextView errorTipText;
        private TextView finishTipText;

        private ImageView loadingImage;
        private TextView detectingText;

        private ImageView boardImage1;
        private ImageView boardImage2;
        private ImageView boardHint;
        private Animation alphaInAnimation;
        private Animation alphaOutAnimation;
        private TextView whatMatchesText;
        private PullUpToLoadMore loadMoreView;

        public StateViews(Context context) {
            // View.inflate with a root attaches the layout and returns that root, so loadingView,
            // errorView and finishView all refer to this flipper; findViewById therefore searches
            // every page, and ids must differ across the three layouts.
            loadingView = View.inflate(context, loadLayoutId, PenDetectView.this);
            loadingImage = (ImageView) loadingView.findViewById(R.id.pb);
            detectingText = (TextView) loadingView.findViewById(R.id.tv_detect_ing);

            errorView = View.inflate(context, errorLayoutId, PenDetectView.this);
            retryButton = (TextView) errorView.findViewById(R.id.tv_guide_retry);
            errorTipText = (TextView) errorView.findViewById(R.id.tv_error_guide_tip);
            whatMatchesText = (TextView) errorView.findViewById(R.id.tv_what_matches);
            loadMoreView = (PullUpToLoadMore) errorView.findViewById(R.id.pull_up_to_loadmore);
            boardImage1 = (ImageView) errorView.findViewById(R.id.iv_board_1);
            boardImage2 = (ImageView) errorView.findViewById(R.id.iv_board_2);
            whatMatchesText.setOnClickListener(StateViews.this);
            alphaInAnimation = getAlphaAnimationIn();
            alphaOutAnimation = getAlphaAnimationOut();
            boardImage1.setAnimation(alphaInAnimation);
            boardImage1.setAnimation(alphaOutAnimation);

            // The two listeners restart each other: when the in-run ends, the out-run starts and
            // the images show blue and dark; when that ends, the in-run starts again with red and
            // light, so once either runs the images keep alternating every 800 ms.
            alphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    boardImage1.startAnimation(alphaOutAnimation);
                    boardImage1.setImageResource(R.mipmap.board_img_blue_2);
                    boardImage2.setImageResource(R.mipmap.board_img_dark_1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    boardImage1.startAnimation(alphaInAnimation);
                    boardImage1.setImageResource(R.mipmap.board_img_red_2);
                    boardImage2.setImageResource(R.mipmap.board_img_light_1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            finishView = View.inflate(context, finishLayoutId, PenDetectView.this);
            finishTipText = (TextView) finishView.findViewById(R.id.tv_finish_guide_tip);
            finishButton = (TextView) finishView.findViewById(R.id.tv_guide_finish);

            // Both buttons share this listener and are told apart by id in onClick.
            retryButton.setOnClickListener(this);
            finishButton.setOnClickListener(this);
            //设置旋转

            RotateAnimation rtAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rtAnimation.setDuration(1000);
            rtAnimation.setInterpolator(new LinearInterpolator());
            rtAnimation.setRepeatCount(Animation.INFINITE);
            loadingImage.setAnimation(rtAnimation);
            rtAnimation.start();
        }

        @Override
        public void onClick(View v) {
            // Routes by view id; a listener that was never set makes the click do nothing.
            int id = v.getId();
            if (id == R.id.tv_guide_first) {
                if (startCheckListener != null) {
                    startCheckListener.onClick(v);
                }
            } else if (id == R.id.tv_guide_retry) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            } else if (id == R.id.tv_guide_finish) {
                if (finishListener != null) {
                    finishListener.onClick(v);
                }
            } else if (id == R.id.tv_what_matches) {
                // The help link calls showBottom on the pull-up view of the error page.
                loadMoreView.showBottom();
            }
        }
    }
}
