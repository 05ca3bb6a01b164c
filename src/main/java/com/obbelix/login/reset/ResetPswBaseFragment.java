/*
 * Shared base for both reset steps. It forwards step switches and verified arguments to the host
 * ResetPswActivity, and wraps at most one countdown timer per fragment. Every forwarding call
 * casts getActivity(), so subclasses must be attached to a ResetPswActivity.
 */
package com.obbelix.login.reset;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obbelix.login.activity.ResetPswActivity;
import com.obbelix.login.callback.CountdownListener;
import com.obbelix.login.widgets.CallbackCountDownTimer;
import com.obbelix.student_lib.base.BaseFragment;

/**
 * 修改密码页面的基类
 */
public class ResetPswBaseFragment extends BaseFragment {

    /**
     * Set in onCreate to the manager this fragment belongs to; subclasses start step-switch
     * transactions from it.
     */
    protected FragmentManager fragmentManager;
    protected View rootView;
    private CallbackCountDownTimer countDownTimer;


    /**
     * 获取重置密码需要的参数（上一个fragment验证通过后保存的参数）
     */
    protected Bundle getResetArgs() {
        return ((ResetPswActivity) getActivity()).getResetArgs();
    }

    /**
     * 创建一个倒计时
     */
    protected void createCountDown(long millisInFuture, long countDownInterval, CountdownListener
            listener) {
        // Only builds the timer; it does not run until startCountDown.
        countDownTimer = new CallbackCountDownTimer(millisInFuture, countDownInterval, listener);
    }

    /**
     * 保存重置密码需要的参数
     */
    protected void setResetArgs(Bundle resetArgs) {
        ((ResetPswActivity) getActivity()).setResetArgs(resetArgs);
    }

    /**
     * 显示相应的fragment
     */
    protected void showStep(FragmentTransaction transaction, int step) {
        ((ResetPswActivity) getActivity()).showStep(transaction, step);
    }


    /**
     * 取消倒计时
     */
    protected void cancelCountDown() {
        // Both cancel and start do nothing until createCountDown has been called.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 开始倒计时
     */
    protected void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
    }

}
