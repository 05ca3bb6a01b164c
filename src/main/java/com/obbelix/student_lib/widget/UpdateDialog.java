/*
 * A cancelable dialog announcing an app update, with a title, an APK size, a list of change notes,
 * and buttons to cancel, update or stop further reminders. The constructor only keeps the
 * application context. onCreate, run by Dialog on the first show(), inflates the layout, binds the
 * views and sets up the springs and the window. show() then slides the card in from above and
 * fades it in through two Rebound springs whose callbacks share the shown flag. Only the cancel
 * button dismisses the dialog by itself; update and never-tip clicks pass to the caller's
 * listeners.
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

import java.util.List;

/**
 * APP更新对话框.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context appContext;
    /**
     * All view fields are bound in onCreate, so the text, size, summary and visibility setters
     * throw a NullPointerException if called before the first show().
     */
    private View contentView;
    private TextView titleView;
    private TextView cancelButton;
    private TextView apkSizeView;
    private TextView summaryView;
    private TextView updateButton;
    private TextView neverTipButton;
    /**
     * Optional; when a listener is null, clicks on its button do nothing.
     */
    private View.OnClickListener updateListener;
    private View.OnClickListener neverTipListener;

    /**
     * contentTop and contentBottom are the card's top and bottom when it is centred in the screen
     * height minus the navigation bar, set once in setupSprings.
     */
    private SpringSystem springSystem;
    private Spring slideSpring;
    private Spring fadeSpring;
    private int contentTop;
    private int contentBottom;
    private boolean shown = true;

    public UpdateDialog(Context context) {
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Maps a spring value linearly from 0..1 onto start..end without clamping, so an overshoot
     * past 1 lands beyond end.
     */
    private float mapRange(float progress, float start, float end) {
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, start, end);
    }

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
        // UNSPECIFIED in both directions gives the card's natural height, not its height at the
        // window's width.
        contentView.measure(widthSpec, heightSpec);
        int layoutHeight = contentView.getMeasuredHeight();

        // Example: a screenHeight of 1600 and a layoutHeight of 800 give a contentTop of 400 and a
        // contentBottom of 1200.
        contentTop = (screenHeight - layoutHeight) / 2;
        contentBottom = contentTop + layoutHeight;
    }

    /**
     * With shown true, progress 0 to 1 moves translationY from -contentBottom up to 0; with a
     * contentBottom of 1200, progress 0.25 gives -900. With shown false, progress falling from 1
     * to 0 moves the card from 0 down to contentTop.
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
     * shown is set before the spring values change, so callbacks see the new direction. Showing
     * runs the slide from 0 to 1 and the fade from 1 to 0.
     */
    private void setAnimatedShown(boolean shown) {
        this.shown = shown;
        slideSpring.setCurrentValue(shown ? 0 : 1);
        slideSpring.setEndValue(shown ? 1 : 0);
        fadeSpring.setCurrentValue(1);
        fadeSpring.setEndValue(0);
    }

    /**
     * The window always fills the height and is centred. In landscape, its width is the value of
     * ScreenUtils.getScreenHeight instead of the full width.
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
     * While shown, alpha is 1 - progress, so the fade from 1 to 0 fades the card in. Otherwise the
     * dialog dismisses itself once progress drops below 0.01.
     */
    private void applyExitProgress(float progress) {
        ViewCompat.setAlpha(contentView, shown ? 1 - progress : progress);
        if (!shown && progress < 0.01) {
            dismiss();
        }
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setUpdateListener(View.OnClickListener listener) {
        this.updateListener = listener;
    }

    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    /**
     * A null or empty list returns early and leaves the current text. More than two notes are
     * left-aligned, and fewer are centred. Each note gets ";\n", so ["Fix crash", "New theme"]
     * becomes "Fix crash;\nNew theme;\n" with a trailing newline.
     */
    public void setSummary(List<String> infoList) {
        if (infoList == null || infoList.isEmpty()) return;
        if (infoList.size() > 2) {
            summaryView.setGravity(Gravity.LEFT);
        } else {
            summaryView.setGravity(Gravity.CENTER);
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String info : infoList) {
            stringBuffer.append(info).append(";\n");
        }
        this.summaryView.setText(stringBuffer.toString());
    }

    /**
     * apkSize is in bytes and becomes megabytes with one decimal: 3670016 / 1024 / 1024 = 3.5,
     * shown as 大小：3.5M. The int type caps sizes near 2048M, and String.format uses the default
     * locale's decimal mark.
     */
    public void setApkSize(int apkSize) {
        this.apkSizeView.setText(String.format("大小：%.1fM", apkSize * 1.0 / 1024 / 1024));
    }

    public void setNeverTipListener(View.OnClickListener listener) {
        this.neverTipListener = listener;
    }

    public void setCancelText(String text) {
        this.cancelButton.setText(text);
    }

    public void setNeverTipVisibility(int visibility) {
        this.neverTipButton.setVisibility(visibility);
    }

    /**
     * Cancel (tv_dialog_menu) dismisses. Update and never-tip forward the clicked view and leave
     * the dialog open, so their listeners must dismiss it if needed.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_dialog_menu) {
            dismiss();
        } else if (id == R.id.tv_update) {
            if (updateListener != null) {
                updateListener.onClick(view);
            }
        } else if (id == R.id.tv_never_tip) {
            if (neverTipListener != null) {
                neverTipListener.onClick(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = LayoutInflater.from(appContext)
                .inflate(R.layout.comm_update_dialog, null);
        setContentView(contentView);
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_dialog_menu);
        apkSizeView = (TextView) contentView.findViewById(R.id.tv_dialog_apk_size);
        summaryView = (TextView) contentView.findViewById(R.id.tv_update_summary);
        updateButton = (TextView) contentView.findViewById(R.id.tv_update);
        neverTipButton = (TextView) contentView.findViewById(R.id.tv_never_tip);

        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        neverTipButton.setOnClickListener(this);

        setupSprings();
        initWindow();
    }

    @Override
    public void show() {
        // super.show() creates the dialog on the first call, so the springs exist before
        // setAnimatedShown restarts the slide-in and the fade-in.
        super.show();
        setAnimatedShown(true);
    }
}
