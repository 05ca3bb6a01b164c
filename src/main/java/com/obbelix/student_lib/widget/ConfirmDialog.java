/*
 * A cancelable confirmation dialog that shows a title, a message and one or two text buttons,
 * sliding its card in from above and fading it in each time it is shown. The constructor only
 * stores the texts and the button mode. onCreate, which Dialog runs on the first show(), inflates
 * the layout, binds the views, measures the card for setupSprings and sizes the window. show()
 * then starts two Rebound springs whose update callbacks drive applyPosition and
 * applyExitProgress, and both callbacks read the shared shown flag. Button clicks reach onClick,
 * which hands them to the registered listeners or dismisses the dialog.
 */
package com.obbelix.student_lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.obbelix.student_lib.R;
import com.obbelix.student_lib.util.ScreenUtils;

/**
 * 自定义对话框.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Application context, used only to inflate the layout in onCreate.
     */
    private Context appContext;
    private String title;
    private String message;
    /**
     * When true, onCreate hides the left (negative) button and the comm_divider_view view.
     */
    private boolean singleButton;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private TextView titleView;
    private TextView messageView;
    /**
     * positiveButton and negativeButton stay null until onCreate, so calling setPositiveText or
     * setNegativeText before the first show() throws a NullPointerException.
     */
    private TextView positiveButton;
    private TextView negativeButton;

    private View contentView;

    /**
     * slideSpring's value drives the vertical offset and fadeSpring's value drives the alpha.
     * contentTop and contentBottom are the card's top and bottom when it is centred in the screen
     * height minus the navigation bar, computed once in setupSprings.
     */
    private SpringSystem springSystem;
    private Spring slideSpring;
    private Spring fadeSpring;
    private int contentTop;
    private int contentBottom;
    /**
     * The animation direction read by both spring callbacks; it starts true, and show() sets it to
     * true again.
     */
    private boolean shown = true;

    public ConfirmDialog(Context context, String title, String message, boolean singleButton) {
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.appContext = context.getApplicationContext();
        this.title = title;
        this.message = message;
        this.singleButton = singleButton;
    }

    /**
     * Maps a spring value linearly from 0..1 onto start..end without clamping, so an overshoot
     * past 1 lands beyond end.
     */
    private float mapRange(float progress, float start, float end) {
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, start, end);
    }

    /**
     * Needs contentView to be inflated, so it runs from onCreate after setContentView.
     */
    private void setupSprings() {
        springSystem = SpringSystem.create();
        // 滑动的弹跳动画
        slideSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5, 5))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        applyPosition((float) spring.getCurrentValue());
                    }
                });
        // Bounciness 0 for the fade, against 5 for the slide, lets the alpha settle without
        // bouncing.
        fadeSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 8))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        applyExitProgress((float) spring.getCurrentValue());
                    }
                });
        // 减去导航栏的屏幕高度
        int screenHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getNavigationBarHeight(getContext());

        int widthSpec = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With UNSPECIFIED specs in both directions, layoutHeight is the card's natural
        // unconstrained height, not its height at the window's width.
        contentView.measure(widthSpec, heightSpec);
        int layoutHeight = contentView.getMeasuredHeight();

        // Example: a screenHeight of 1800 and a layoutHeight of 600 give a contentTop of 600 and a
        // contentBottom of 1200.
        contentTop = (screenHeight - layoutHeight) / 2;
        contentBottom = contentTop + layoutHeight;
    }

    /**
     * Turns the slide spring value into a translationY. While shown, progress 0 to 1 maps
     * -contentBottom to 0; with a contentBottom of 1200, progress 0 gives -1200, 0.5 gives -600
     * and 1 gives 0, so the card drops in from above the screen. Otherwise, progress falling from
     * 1 to 0 moves the card from 0 down to contentTop.
     */
    private void applyPosition(float progress) {
        float startY;
        float endY = 0F;
        // 以contentTop为基线
        if (shown) {
            startY = -contentBottom;
        } else {
            startY = contentTop;
            endY = 0F;
        }
        float translateYVal = mapRange(progress, startY, endY);

        ViewCompat.setTranslationY(contentView, translateYVal);
    }

    /**
     * shown is assigned before the spring values change, so any callback the new values trigger
     * already sees the new direction. Showing runs the slide from 0 to 1 and the fade from 1 to 0.
     */
    private void setAnimatedShown(boolean shown) {
        this.shown = shown;
        slideSpring.setCurrentValue(shown ? 0 : 1);
        slideSpring.setEndValue(shown ? 1 : 0);
        fadeSpring.setCurrentValue(1);
        fadeSpring.setEndValue(0);
    }

    /**
     * Builds a full-height, centred window. In landscape, the width is set to the value of
     * ScreenUtils.getScreenHeight instead of filling the screen.
     */
    private void initWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        int orientation = getContext().getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ScreenUtils.getScreenHeight(getContext());
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    /**
     * While shown, alpha is 1 - progress, so the fade from 1 to 0 fades the card in (progress 0.25
     * gives alpha 0.75). When not shown, alpha follows progress, and the dialog dismisses itself
     * once progress drops below 0.01.
     */
    private void applyExitProgress(float progress) {
        ViewCompat.setAlpha(contentView, shown ? 1 - progress : progress);
        if (!shown && progress < 0.01) {
            dismiss();
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setPositiveText(String text) {
        this.positiveButton.setText(text);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setNegativeText(String text) {
        this.negativeButton.setText(text);
    }

    /**
     * The right button is positive and the left is negative. A set listener receives which 1
     * (right) or 0 (left) and replaces the default dismiss, so it must dismiss the dialog itself
     * if that is wanted.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comm_dialog_right_btn) {
            if (positiveListener != null) {
                positiveListener.onClick(this, 1);
            } else {
                dismiss();
            }
        } else if (id == R.id.comm_dialog_left_btn) {
            if (negativeListener != null) {
                negativeListener.onClick(this, 0);
            } else {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView. With the transparent background,
        // only the inflated card is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = LayoutInflater.from(appContext)
                .inflate(R.layout.comm_view_dialog_alert, null);
        setContentView(contentView);
        titleView = (TextView) findViewById(R.id.comm_dialog_title);
        messageView = (TextView) findViewById(R.id.comm_dialog_message);

        // A null or empty title or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        positiveButton = (TextView) findViewById(R.id.comm_dialog_right_btn);
        positiveButton.setOnClickListener(this);
        negativeButton = (TextView) findViewById(R.id.comm_dialog_left_btn);
        negativeButton.setOnClickListener(this);

        if (singleButton) {
            negativeButton.setVisibility(View.GONE);
            findViewById(R.id.comm_divider_view).setVisibility(View.GONE);
        }
        // setupSprings measures the already-bound content; initWindow then sizes the window.
        setupSprings();
        initWindow();
    }

    /**
     * super.show() runs onCreate on the first call, so the springs exist before setAnimatedShown.
     * Each show restarts the slide-in and the fade-in from their start values.
     */
    @Override
    public void show() {
        super.show();
        setAnimatedShown(true);
    }
}
