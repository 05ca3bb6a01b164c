/*
 * Runs the first registration step. The user enters a real name, picks a grade from a sliding
 * panel, enters a phone number and requests a verification code, then submits everything to the
 * server. On success, RegistPswActivity opens with the phone number. createContent calls
 * initViews, bindListeners, initData and initGradePicker in that order, because each step uses
 * views or data set by an earlier one. A countdown timer keeps the code button disabled until a
 * resend is allowed. onStop caches the form and the remaining time in DataCache under TAG, so
 * initData can restore them and resume the countdown.
 */
package com.obbelix.login.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.login.R;
import com.obbelix.login.callback.CountdownListener;
import com.obbelix.login.callback.InputValuesProvider;
import com.obbelix.login.widgets.CallbackCountDownTimer;
import com.obbelix.login.widgets.ObbelixEditText;
import com.obbelix.student_lib.base.TitleBarActivity;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.util.GradeParser;
import com.obbelix.student_lib.util.ShakeAnimator;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.CommTitleBarView;
import com.obbelix.student_lib.widget.NumberPickerView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegistActivity extends TitleBarActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Also the DataCache key under which onStop saves the form state and initData reads it back.
     */
    private final static String TAG = RegistActivity.class.getSimpleName();

    private NumberPickerView gradePicker;
    private RelativeLayout gradeSelectRow;
    private RelativeLayout gradeSelectView;
    private ImageView arrowIcon;
    private TextView verifyCodeButton;
    private TextView gradeText;
    private TextView registButton;
    private CallbackCountDownTimer verifyTimer;
    private ObbelixEditText trueNameInput;
    private ObbelixEditText phoneInput;
    private ObbelixEditText verifyCodeInput;
    private TextView gradeSelectComplete;
    private InputMethodManager imm;

    /**
     * Made visible only when the show animation ends, and hidden together with the panel when the
     * hide animation ends. Clicking it closes the panel.
     */
    private View mask; // 年级选择的蒙版
    private String[] grades;
    /**
     * Starts at 0 and follows the picker wheel on every change. It is copied into gradeText only
     * when the complete button is pressed.
     */
    private int selectedGradeIndex; // 选中的年级下标

    /**
     * Updated on every tick and reset to 0 on finish. onStop saves it only when it is positive,
     * and that is how initData knows a countdown was running.
     */
    private long restTime; // 当前的计数器剩余的时间

    /**
     * Flipped only when an arrow animation ends. toggleGradePanel and startArrowAnimation both
     * read it before that flip, so during a transition it still describes the state the panel is
     * leaving.
     */
    private boolean panelClosed = true;
    /**
     * False while an arrow animation runs. onTouch and the mask click ignore input while it is
     * false, so a second toggle cannot start mid-animation.
     */
    private boolean canInteract = true;

    private ObjectAnimator arrowOpenAnim;
    private ObjectAnimator arrowCloseAnim;
    private ObjectAnimator panelShowAnim;
    private ObjectAnimator panelHideAnim;

    /*
     * 年级选择框的动画监听器
     */
    private Animator.AnimatorListener panelAnimListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        // The show and hide animations share this listener, so it tells them apart by the mask. If
        // the mask is already visible, the hide has just ended, and both the mask and the panel
        // are removed. Otherwise the show has ended, and the mask appears only now that the panel
        // has slid in.
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mask.getVisibility() == View.VISIBLE) {
                mask.setVisibility(View.GONE);
                gradeSelectView.setVisibility(View.GONE);
            } else {
                mask.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

    };
    /*
     * 动画监听器
     */
    private Animator.AnimatorListener arrowAnimListener = new Animator.AnimatorListener() {

        // Re-enables input. An Android animator calls onAnimationEnd after a cancel, so
        // panelClosed still gets flipped there.
        @Override
        public void onAnimationCancel(Animator animation) {
            canInteract = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Each arrow animation ends one toggle, so the flag is inverted here. For example,
            // closed becomes open after arrowOpenAnim ends, and open becomes closed after
            // arrowCloseAnim ends.
            panelClosed = !panelClosed;
            canInteract = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Blocks touches on the grade row and the mask until the arrow stops.
            canInteract = false;
        }

    };

    /**
     * Views are looked up in the root that createContent inflates, not through the activity.
     */
    private void initViews(View rootView) {
        registButton = (TextView) rootView.findViewById(R.id.btn_regist);
        gradeSelectComplete = (TextView) rootView.findViewById(R.id.grade_select_complete);
        gradeText = (TextView) rootView.findViewById(R.id.tv_select_grade);
        verifyCodeButton = (TextView) rootView.findViewById(R.id.tv_get_verify_code);
        gradeSelectView = (RelativeLayout) rootView.findViewById(R.id.grade_select_view);
        arrowIcon = (ImageView) rootView.findViewById(R.id.iv_arrow);
        trueNameInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_true_name);
        phoneInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_phone_num);
        verifyCodeInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_verify_code);
        mask = rootView.findViewById(R.id.mask);
        gradePicker = (NumberPickerView) rootView.findViewById(R.id.pickview_grade);
        gradeSelectRow = (RelativeLayout) rootView.findViewById(R.id.rl_select_grade);
    }

    /**
     * Posts the name, phone, grade level and code to the registerValidate endpoint. The loading
     * indicator is shown on start and hidden on finish. Only a successful result moves on to the
     * password step. This screen stays on the back stack, and its onStop caches the form.
     */
    private void submitRegister(final String trueName, final String phone, int grade, String verifyCode) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("nick_name", trueName);
        params.put("phone_no", phone);
        // The grade level comes from GradeParser, not the picker index, and is sent as a decimal
        // string; for example, 3 becomes "3".
        params.put("grade", grade + "");
        params.put("validate_code", verifyCode);
        String url = ApiConfig.buildUrl("registerValidate");
        HttpClient.execute(new JsonRequest(url, params, new ResponseCallback<BBObject>() {

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResponse(BBObject result) {
                if (result.isSuccess()) {
                    Intent intent = new Intent(RegistActivity.this, RegistPswActivity.class);
                    // The password step reads the number back under the same "phone_no" key.
                    intent.putExtra("phone_no", phone);
                    startActivity(intent);
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }
        }));
    }

    private void bindListeners() {
        gradeSelectRow.setOnTouchListener(this);
        registButton.setOnClickListener(this);
        mask.setOnClickListener(this);
        gradeSelectComplete.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        // Keeps selectedGradeIndex in step with the wheel, while the label changes only when the
        // complete button is pressed.
        gradePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectedGradeIndex = newVal;
                picker.setValue(newVal);
            }

        });
        // Each provider returns the values of the other three fields, including the grade label,
        // which has no edit field of its own.
        trueNameInput.bindSubmitButton(registButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getPhone(), getGradeText(), getVerifyCode()};
            }
        });
        phoneInput.bindSubmitButton(registButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getTrueName(), getGradeText(), getVerifyCode()};
            }
        });
        verifyCodeInput.bindSubmitButton(registButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getTrueName(), getGradeText(), getPhone()};
            }
        });
        // The grade row opens the panel by gaining focus. onTouch requests focus on ACTION_DOWN,
        // and this listener then hides the keyboard and toggles the panel. hideGradePanel clears
        // that focus, so the next touch can gain it again and reopen the panel.
        gradeSelectRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gradeSelectRow.setBackgroundResource(R.drawable.bg_login_edittext_focused);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the phone input's window token, which belongs to the same window as the
                    // whole form.
                    imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                    toggleGradePanel();
                } else {
                    gradeSelectRow.setBackgroundResource(R.drawable.bg_login_edittext_default);
                }
            }

        });

    }

    /**
     * Asks the server to send a code to the given phone. On success, it starts a 60-second
     * countdown and locks the phone input so the number stays fixed while the code is pending.
     */
    private void requestVerifyCode(final String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_no", phone);
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("registerValidateCode"), params,
                new ResponseCallback<BBObject>() {

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(BBObject result) {
                        if (result.isSuccess()) {
                            UiUtils.showToast(getString(R.string.send_validate_code));
                            // 60 * 1000 is 60000 ms. startCountdown only builds the timer, which
                            // is why start() is called separately.
                            startCountdown(60 * 1000);
                            verifyTimer.start();
                            phoneInput.setLocked(true);
                        }
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }
                }));
    }

    /**
     * Needs the grades array that initData loads, so it must run after initData.
     */
    private void initGradePicker() {
        gradePicker.refreshByNewDisplayedValues(grades);
    }

    /**
     * Cached state is restored only if rest_time is present, and onStop writes rest_time only
     * while a countdown is running. The saved time is reduced by the time elapsed since the stop.
     * For example, 40000 ms saved with an exit 15000 ms ago leaves 25000 ms, so the countdown
     * resumes from 25 s. A result of zero or less unlocks the phone and re-enables the code button
     * instead.
     */
    private void initData() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Map<String, Object> cachedData = DataCache.getInstance().getMap(TAG);
        if (cachedData != null && !cachedData.isEmpty() && cachedData.get("rest_time") != null) {
            String trueName = (String) cachedData.get("truename");
            String grade = (String) cachedData.get("grade");
            String phoneNum = (String) cachedData.get("phone_no");
            // onStop always writes exit_time and lock along with rest_time, so these unboxing
            // casts find values whenever rest_time is present.
            long interruptTime = (Long) cachedData.get("exit_time");
            long reactivateTime = (Long) cachedData.get("rest_time") - (System.currentTimeMillis() - interruptTime);
            boolean isLocked = (Boolean) cachedData.get("lock");
            phoneInput.setText(phoneNum);
            trueNameInput.setText(trueName);
            gradeText.setText(grade);
            phoneInput.setLocked(isLocked);
            if (reactivateTime > 0) {
                startCountdown(reactivateTime);
                verifyTimer.start();
            } else {
                phoneInput.setLocked(false);
                verifyCodeButton.setClickable(true);
            }
        }
        // Loaded on every create, whether or not anything was cached, because the picker and the
        // complete button index into it.
        grades = getApplicationContext().getResources().getStringArray(R.array.grades);
        initAnimators();
    }

    /**
     * The panel slides over 300 ms: in from 500 px below its place to show, and back down 500 px
     * to hide. The arrow turns over 500 ms: 0 to 180 degrees to open, then 180 to 360 degrees to
     * close, which ends at the same orientation it started from.
     */
    private void initAnimators() {

        panelShowAnim = ObjectAnimator.ofFloat(gradeSelectView, "translationY", 500, 0);
        panelShowAnim.setDuration(300L);
        panelShowAnim.addListener(panelAnimListener);
        panelHideAnim = ObjectAnimator.ofFloat(gradeSelectView, "translationY", 0, 500);
        panelHideAnim.setDuration(300L);
        panelHideAnim.addListener(panelAnimListener);
        arrowOpenAnim = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0, 180);
        arrowOpenAnim.setDuration(500L);
        arrowOpenAnim.addListener(arrowAnimListener);
        arrowCloseAnim = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 360);
        arrowCloseAnim.setDuration(500L);
        arrowCloseAnim.addListener(arrowAnimListener);
    }

    /**
     * Chooses show or hide from panelClosed, then starts the matching arrow animation, whose end
     * flips panelClosed.
     */
    private void toggleGradePanel() {
        if (panelClosed) {
            showGradePanel();
        } else {
            hideGradePanel();
        }
        startArrowAnimation();
    }

    private void startArrowAnimation() {
        if (panelClosed) {
            arrowOpenAnim.start();
        } else {
            arrowCloseAnim.start();
        }
    }

    /**
     * The panel is made visible before sliding so the slide can be seen. The picker is set to the
     * last chosen index, which is 0 on the first open.
     */
    private void showGradePanel() {
        gradeSelectView.clearAnimation();
        gradeSelectView.setVisibility(View.VISIBLE);
        panelShowAnim.start();
        gradePicker.setValue(selectedGradeIndex);
    }

    /**
     * Replaces verifyTimer with a new timer that ticks every 1000 ms but does not start it, so
     * callers must call start(). Finishing turns the button into a resend button, unlocks the
     * phone input and clears restTime.
     */
    private void startCountdown(long millisInFuture) {
        verifyTimer = new CallbackCountDownTimer(millisInFuture, 1000L, new CountdownListener() {

            @Override
            public void onFinish() {
                verifyCodeButton.setClickable(true);
                verifyCodeButton.setText(getString(R.string.resend_verify_code));
                verifyCodeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                verifyCodeButton.setBackgroundResource(R.drawable.bg_login_edittext_focused);
                phoneInput.setLocked(false);
                restTime = 0L;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                verifyCodeButton.setClickable(false);
                // Integer division gives whole seconds; for example, 59500 ms left shows 59.
                verifyCodeButton.setText(getString(R.string.couter_time, millisUntilFinished / 1000));
                verifyCodeButton.setTextColor(getResources().getColor(R.color.colorGray));
                verifyCodeButton.setBackgroundResource(R.drawable.bg_login_edittext_default);
                restTime = millisUntilFinished;
            }
        });
    }

    /**
     * The panel view is hidden only when the slide ends. Clearing the row's focus lets the next
     * touch refocus it, which reopens the panel.
     */
    private void hideGradePanel() {
        gradeSelectView.clearAnimation();
        panelHideAnim.start();
        gradeSelectRow.clearFocus();
    }

    /**
     * Used by both the title-bar back and the system back. It cancels any running countdown so its
     * callbacks stop updating the views once the page is gone.
     */
    private void exitPage() {
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        finish();
    }

    private String getTrueName() {
        return trueNameInput.getText().toString();
    }

    private String getPhone() {
        return phoneInput.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeInput.getText().toString();
    }

    /**
     * GradeParser turns the label text back into a level, and onClick treats -1 as no grade
     * chosen.
     */
    private int getGradeIndex() {
        return GradeParser.getInstance(this).parseGradeLevel(gradeText.getText().toString());
    }

    private String getGradeText() {
        return gradeText.getText().toString();
    }

    /**
     * Inflates the layout, then wires and fills it in the order the helpers depend on: views, then
     * listeners, then restored data and animators, then picker values.
     */
    @Override
    public View createContent() {
        View rootView = View.inflate(this, R.layout.activity_regist, null);
        initViews(rootView);
        bindListeners();
        initData();
        initGradePicker();
        return rootView;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.regist));
        setBackVisibility(View.VISIBLE);
        // The title-bar back goes through exitPage, the same path as the system back.
        setTitleBarListener(new CommTitleBarView.TitleBarListener() {

            @Override
            public void onBack() {
                exitPage();
            }

            @Override
            public void onMenu() {

            }
        });
    }

    /**
     * Overridden so the countdown is cancelled before finishing.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks run in order: name present, name format, grade, phone present, code present.
        // The first failure shows a toast and shakes its field. The phone is only checked for
        // being non-empty here.
        if (id == R.id.btn_regist) {
            Pattern namePattern = Pattern.compile("[\u4e00-\u9fa5]{1,5}");

            if (TextUtils.isEmpty(getTrueName())) {
                UiUtils.showToast(getString(R.string.empty_true_num));
                ShakeAnimator.shakeView(this, trueNameInput);
            } else if (!namePattern.matcher(getTrueName()).matches()) {
                UiUtils.showToast(getString(R.string.wrong_true_name));
                ShakeAnimator.shakeView(this, trueNameInput);
            } else if (getGradeIndex() == -1) {
                UiUtils.showToast(getString(R.string.wrong_grade));
                ShakeAnimator.shakeView(this, gradeSelectRow);
            } else if (TextUtils.isEmpty(getPhone())) {
                UiUtils.showToast(getString(R.string.wrong_phone_num));
                ShakeAnimator.shakeView(this, phoneInput);
            } else if (TextUtils.isEmpty(getVerifyCode())) {
                UiUtils.showToast(getString(R.string.wrong_validate_code));
                ShakeAnimator.shakeView(this, verifyCodeInput);
            } else {
                submitRegister(getTrueName(), getPhone(), getGradeIndex(), getVerifyCode());
            }
        } else if (id == R.id.grade_select_complete) {
            // Copies the picked grade into the label before closing. The arrow animation is
            // started separately because hideGradePanel does not start it.
            gradeText.setText(grades[selectedGradeIndex]);
            hideGradePanel();
            startArrowAnimation();
        } else if (id == R.id.mask) {
            // Ignored while an arrow animation runs, so a tap cannot start a second close
            // mid-transition.
            if (canInteract) {
                hideGradePanel();
                startArrowAnimation();
            }
        } else if (id == R.id.tv_get_verify_code) {
            // Only an empty phone is rejected here; the format is not checked.
            if (!TextUtils.isEmpty(getPhone())) {
                requestVerifyCode(getPhone());
            } else {
                UiUtils.showToast(getString(R.string.input_phone));
                ShakeAnimator.shakeView(this, phoneInput);
            }
        }
    }

    @Override
    protected void onStop() {
        // Saved on every stop, including when moving on to the password step. rest_time is stored
        // only while a countdown runs, and exit_time records the stop moment so initData can
        // subtract the time elapsed since then.
        Map<String, Object> cachedData = new HashMap<String, Object>();
        cachedData.put("truename", getTrueName());
        cachedData.put("grade", getGradeText());
        cachedData.put("phone_no", getPhone());
        if (restTime > 0) {
            cachedData.put("rest_time", restTime);
        }
        cachedData.put("lock", phoneInput.getLocked());
        cachedData.put("exit_time", System.currentTimeMillis());
        DataCache.getInstance().put(TAG, cachedData);
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while an arrow animation runs lets the touch fall through untouched.
        if (!canInteract) {
            return false;
        }
        // Only ACTION_DOWN requests focus; the focus listener then toggles the panel. The rest of
        // the gesture is consumed by returning true.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gradeSelectRow.requestFocus();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach here. An ACTION_DOWN on the background hides
        // the keyboard if a focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
