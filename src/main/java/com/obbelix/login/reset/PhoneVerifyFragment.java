/*
 * First step of the reset: asks the server to text a code to the entered phone, then checks the
 * entered code with the server. A successful send starts a 60-second countdown that disables the
 * send button and locks the phone field. A successful check stores the phone and code in the host
 * activity and switches it to step 1. The activity reuses this fragment, so onDestroyView saves
 * the phone, the lock and the remaining countdown into DataCache under TAG. restoreState rebuilds
 * the countdown from that snapshot, less the time spent away.
 */
package com.obbelix.login.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.login.R;
import com.obbelix.login.callback.CountdownListener;
import com.obbelix.login.callback.InputValuesProvider;
import com.obbelix.login.widgets.ObbelixEditText;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.util.ShakeAnimator;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.comm_lib.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 第一个页面填手机号码，验证码。 获取验证码和用验证码验证手机号码
 */
public class PhoneVerifyFragment extends ResetPswBaseFragment implements View.OnClickListener {

    /**
     * Also the DataCache key, so every instance of this class reads and writes the same snapshot.
     */
    private static final String TAG = PhoneVerifyFragment.class.getSimpleName();
    private TextView nextButton;
    private TextView sendCodeButton;
    private ObbelixEditText phoneInput;
    private ObbelixEditText codeInput;
    /**
     * Each flag blocks a second send or verify request until the pending one's onFinish resets it.
     */
    private boolean canSendCode = true;
    private boolean canVerify = true;
    /**
     * 是从设置页面重置密码？
     */
    private boolean fromSetting;
    /**
     * 倒计时剩余时间
     */
    private long remainingTime;

    //获取验证码倒计时监听
    private CountdownListener countDownListener = new CountdownListener() {
        // Restores the send button to its clickable resend look. From settings the phone stays
        // locked, because it was filled with the account's own number. remainingTime drops to 0 so
        // onDestroyView stores no rest_time.
        @Override
        public void onFinish() {
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(getString(R.string.resend_verify_code));
            sendCodeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            sendCodeButton.setBackgroundResource(R.drawable.bg_login_edittext_focused);
            if (!fromSetting) {
                phoneInput.setLocked(false);
            }
            remainingTime = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Whole seconds, rounded down: 59,400 ms left shows 59. The raw milliseconds are kept
            // in remainingTime for the snapshot.
            sendCodeButton.setText(getString(R.string.couter_time, millisUntilFinished / 1000));
            sendCodeButton.setTextColor(getResources().getColor(R.color.colorGray));
            sendCodeButton.setBackgroundResource(R.drawable.bg_login_edittext_default);
            remainingTime = millisUntilFinished;
        }
    };


    /**
     * 请求下发验证码到手机
     */
    private void requestValidateCode(final String phone) {
        if (canSendCode) {
            canSendCode = false;
            Map<String, String> params = new HashMap<>();
            params.put("phone_no", phone);
            HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("resetValidateCode"),
                    params, new ResponseCallback<BBObject>() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                    canSendCode = true;
                    hideLoading();
                }

                @Override
                public void onResponse(BBObject response) {
                    if (response.isSuccess()) {
                        // Code sent: count down 60,000 ms in 1,000 ms ticks, and lock the phone
                        // field so the number cannot change after the code went to it.
                        createCountDown(60000, 1000, countDownListener);
                        startCountDown();
                        phoneInput.setLocked(true);
                    }
                }
            }));
        }
    }

    //验证验证码
    private void verifyCode(final String phone, final String code) {
        if (canVerify) {
            canVerify = false;
            Map<String, String> params = new HashMap<>();
            params.put("phone_no", phone);
            params.put("validate_code", code);
            HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("resetValidate"), params,
                    new ResponseCallback<BBObject>() {

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onFinish() {
                            canVerify = true;
                            hideLoading();
                        }

                        // Errors delivered here are shown as their message. A failure response is
                        // handled in onResponse with the server's msg.
                        @Override
                        public void onException(String errMsg) {
                            UiUtils.showToast(errMsg);
                        }

                        @Override
                        public void onResponse(BBObject response) {
                            if (response.isSuccess()) {
                                // Saves the phone and code sent in this request, not the current
                                // field text, so later edits do not change what step 1 receives.
                                Bundle result = new Bundle();
                                result.putString("phone_no", phone);
                                result.putString("validate_code", code);
                                //保存手机号码和验证码，供下一步使用
                                setResetArgs(result);
                                // Uses the manager taken in onCreate. The activity replaces this
                                // fragment with step 1, which runs onDestroyView here and saves
                                // the snapshot.
                                showStep(fragmentManager.beginTransaction(), 1);
                            } else {
                                UiUtils.showToast(response.getMsg());
                            }
                        }
                    }));
        }
    }

    /**
     * 恢复上次离开页面时保存的状态
     */
    private void restoreState() {
        // Requires arguments, which ResetPswActivity sets before showing this fragment. From
        // settings, the field is filled with the signed-in user's phone and locked.
        fromSetting = getArguments().getBoolean("from_setting");
        if (fromSetting) {
            phoneInput.setText(UserManager.getInstance().getPhoneNo());
            phoneInput.setLocked(true);
        }
        // The snapshot is used only if it holds rest_time, which onDestroyView writes only while a
        // countdown was running. Its phone and lock then override the values set above.
        Map<String, Object> cache = DataCache.getInstance().getMap(TAG);
        if (cache != null && !cache.isEmpty() && cache.get("rest_time") != null) {
            String phoneNo = (String) cache.get("phone_no");
            long exitTime = (long) cache.get("exit_time");
            // Example: rest_time 42,000 ms with the fragment left 10,000 ms ago gives 32,000, so
            // the countdown resumes at 32 s. After 50,000 ms away it gives -8,000.
            long rest = (long) cache.get("rest_time") - (System.currentTimeMillis() - exitTime);
            boolean locked = (boolean) cache.get("lock");
            phoneInput.setText(phoneNo);
            phoneInput.setLocked(locked);
            // A non-positive rest means the countdown would have ended while away, so the phone
            // field and send button are freed here instead of by onFinish.
            if (rest > 0) {
                createCountDown(rest, 1000, countDownListener);
                startCountDown();
            } else {
                phoneInput.setLocked(false);
                sendCodeButton.setClickable(true);

            }
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        phoneInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_phone_num);
        codeInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_verify_code);
        nextButton = (TextView) rootView.findViewById(R.id.btn_judge_verify_code);
        sendCodeButton = (TextView) rootView.findViewById(R.id.tv_get_verify_code);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Same pairing as the password step: each input gets the other input's text through its
        // provider.
        phoneInput.bindSubmitButton(nextButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[]{getCode()};
            }
        });
        codeInput.bindSubmitButton(nextButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[]{getPhone()};
            }
        });
    }

    /**
     * 获取手机号码
     */
    private String getPhone() {
        return phoneInput.getText().toString();
    }

    /**
     * 获取验证码
     */
    private String getCode() {
        return codeInput.getText().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs the views bound in onCreateView and the arguments set by the
        // activity.
        restoreState();
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_judge_verify_code) {
            // Both buttons need a valid mobile number. Verify also needs a non-empty code, and it
            // checks the phone first.
            if (!FileUtils.isMobileNumber(getPhone())) {
                UiUtils.showToast(getString(R.string.wrong_phone_num));
                ShakeAnimator.shakeView(getActivity(), phoneInput);
            } else if (FileUtils.isEmpty(getCode())) {
                UiUtils.showToast(getString(R.string.wrong_validate_code));
                ShakeAnimator.shakeView(getActivity(), codeInput);
            } else {
                verifyCode(getPhone(), getCode());
            }
        } else if (v.getId() == R.id.tv_get_verify_code) {
            if (!FileUtils.isMobileNumber(getPhone())) {
                UiUtils.showToast(getString(R.string.wrong_phone_num));
                ShakeAnimator.shakeView(getActivity(), phoneInput);
            } else {
                requestValidateCode(getPhone());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_psw_first, null);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ticks are stopped first so that the listener does not touch views that are being torn
        // down.
        cancelCountDown();
        Map<String, Object> cache = new HashMap<>();
        cache.put("phone_no", getPhone());
        // Leaving out rest_time when no countdown is running is what makes restoreState skip the
        // snapshot.
        if (remainingTime > 0) {
            cache.put("rest_time", remainingTime);
        }
        cache.put("lock", phoneInput.getLocked());
        // Lets restoreState subtract the time spent on step 1 or elsewhere from rest_time.
        cache.put("exit_time", System.currentTimeMillis());
        DataCache.getInstance().put(TAG, cache);
        super.onDestroyView();
    }
}
