/*
 * Runs a two-step password reset in one container: a phone verification step, then a new-password
 * step. createContent builds both fragments once and shows step 0. Step 0 passes the verified
 * phone and code in through setResetArgs, and step 1 reads them back. The fragments change steps
 * by calling showStep. The title-bar back and the system back both go through goBack, because no
 * transaction here is added to the back stack.
 */
package com.obbelix.login.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.obbelix.login.R;
import com.obbelix.login.reset.PasswordResetFragment;
import com.obbelix.login.reset.PhoneVerifyFragment;
import com.obbelix.student_lib.base.TitleBarActivity;
import com.obbelix.student_lib.util.KeyboardScrollHelper;
import com.obbelix.student_lib.widget.CommTitleBarView;

/**
 * 修改密码的页面，有两个fragment切换
 */
public class ResetPswActivity extends TitleBarActivity {

    private static final String TAG = ResetPswActivity.class.getSimpleName();
    private View rootView;

    /**
     * Null until the verification step succeeds; the password step reads "phone_no" from it to log
     * in.
     */
    private Bundle resetArgs;
    private PhoneVerifyFragment firstFragment;
    private PasswordResetFragment secondFragment;
    //当前的fragment
    private int currentStep = 0;
    private FragmentManager fragmentManager;
    private InputMethodManager inputMethodManager;
    /**
     * Taken from the intent's "from_setting" extra, false when absent, and passed to the
     * verification step as its argument.
     */
    private boolean fromSetting;
    private ScrollView scrollView;

    /**
     * 初始化页面
     */
    private void initViews() {
        fromSetting = getIntent().getBooleanExtra("from_setting", false);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_rest);
        fragmentManager = getSupportFragmentManager();
        inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        KeyboardScrollHelper.getInstance().observeKeyboard(scrollView, null);
        initFragments();
    }

    //初始化需要显示的fragment
    private void initFragments() {
        // Both fragments are created once and reused, so returning to step 0 re-attaches the same
        // verification fragment, which then restores its cached state.
        firstFragment = new PhoneVerifyFragment();
        secondFragment = new PasswordResetFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_setting", fromSetting);
        firstFragment.setArguments(args);
        showStep(fragmentManager.beginTransaction(), 0);
    }

    /**
     * 退出页面或者退回上一个fragment。
     * 如果是第一个fragment，则退出页面。如果是第二个，则退回第一个
     */
    private void goBack() {
        // Step 0 closes the activity, and step 1 returns to step 0 with a new replace. Any other
        // value does nothing.
        if (currentStep == 0) {
            finish();
        } else if (currentStep == 1) {
            showStep(fragmentManager.beginTransaction(), 0);
        }
    }

    @Override
    public View createContent() {
        rootView = View.inflate(this, R.layout.activity_reset_psw, null);
        // initViews looks up the scroll view inside rootView, so it must run after inflation.
        initViews();
        return rootView;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.reset_psw));
        setBackVisibility(View.VISIBLE);
        //设置标题栏监听，点击直接退回上一层
        setTitleBarListener(new CommTitleBarView.TitleBarListener() {
            @Override
            public void onBack() {
                goBack();
            }

            @Override
            public void onMenu() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without this override, back on the password step would close the activity instead of
        // returning to verification.
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * super is not called, so no view or fragment state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only touches that no view consumed reach here; the null checks cover the case where no
        // view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 保存第一步验证通过的参数，在下一个fragment取出，作为登录的参数
     */
    public void setResetArgs(Bundle resetArgs) {
        this.resetArgs = resetArgs;
    }

    /**
     * 显示相应的fragment，0，第一个。1，第二个
     */
    public void showStep(FragmentTransaction transaction, int step) {
        // currentStep is set first so that goBack sees the new step. Any step other than 0 or 1
        // commits an empty transaction. Callers pass a fresh transaction because a committed one
        // cannot be committed again.
        currentStep = step;
        if (step == 0) {
            transaction.replace(R.id.reset_psw_container, firstFragment);
        } else if (step == 1) {
            transaction.replace(R.id.reset_psw_container, secondFragment);
        }
        transaction.commit();
    }

    public Bundle getResetArgs() {
        return resetArgs;
    }
}
