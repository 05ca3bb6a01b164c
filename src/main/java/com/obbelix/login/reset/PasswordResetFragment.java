/*
 * Second step of the reset: takes the new password twice and checks each for a valid length. It
 * sends both as MD5 hashes to the forgetPasswd endpoint. On success it logs the user in with the
 * phone number saved by the verification step. Views are bound in onCreateView and listeners
 * attached in onActivityCreated. The canSubmit flag stops a second request from starting while one
 * is pending.
 */
package com.obbelix.login.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.login.R;
import com.obbelix.login.activity.ResetPswActivity;
import com.obbelix.login.callback.InputValuesProvider;
import com.obbelix.login.widgets.ObbelixEditText;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.util.ShakeAnimator;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.comm_lib.util.Md5Utils;
import com.obbelix.comm_lib.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class PasswordResetFragment extends ResetPswBaseFragment implements View.OnClickListener {

    private TextView submitButton;
    private ObbelixEditText passwordInput;
    private ObbelixEditText confirmInput;
    /**
     * 点击重置密码避免多次触发，使用的一个标示位
     */
    private boolean canSubmit = true;


    /**
     * 请求更改密码
     */
    private void submitPassword(String newPsw, final String confirmPsw) {
        // Clicks while a request is pending are ignored, and onFinish sets the flag back to true.
        if (canSubmit) {
            canSubmit = false;
            // The server receives exactly the two hashed strings passed in; nothing else is added
            // to the request here.
            Map<String, String> params = new HashMap<>();
            params.put("passwd", newPsw);
            params.put("passwd_confirm", confirmPsw);
            HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("forgetPasswd"), params,
                    new ResponseCallback<BBObject>() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                    canSubmit = true;
                    hideLoading();
                }

                @Override
                public void onResponse(BBObject response) {
                    // Only a success response triggers login and the changepassword_ok_pv event. A
                    // failure response leaves the user on this step without a message.
                    if (response.isSuccess()) {
                        // confirmPsw already holds the encrypted value from onClick. getResetArgs()
                        // is only non-null when this step was reached through a successful
                        // verification.
                        LoginManager.getInstance((ResetPswActivity) getActivity()).login
                                (getResetArgs().getString("phone_no"), confirmPsw, null);
                        ReportManager.addEvent(new UserEvent("changepassword_ok_pv"));
                    }
                }
            }));
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        passwordInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_new_psw);
        confirmInput = (ObbelixEditText) rootView.findViewById(R.id.et_repeat_new_psw);
        submitButton = (TextView) rootView.findViewById(R.id.btn_reset_psw);
    }

    /**
     * 设置监听
     */
    private void setupListeners() {
        submitButton.setOnClickListener(this);
        // Each input is bound to the same submit button with a provider that returns the other
        // input's current text, so each field's widget can read both values.
        passwordInput.bindSubmitButton(submitButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[]{getConfirmPassword()};
            }
        });
        confirmInput.bindSubmitButton(submitButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[]{getPassword()};
            }
        });
    }

    /**
     * 获取新密码
     */
    private String getPassword() {
        // Returns the raw text; it is hashed only in onClick, just before sending.
        return passwordInput.getText().toString();
    }

    /**
     * 获取确认密码
     */
    private String getConfirmPassword() {
        return confirmInput.getText().toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset_psw) {
            // The new password is checked first, so if both lengths are invalid only passwordInput
            // shakes and only wrong_psw is shown.
            if (!FileUtils.isValidPasswordLength(getPassword())) {
                UiUtils.showToast(getString(R.string.wrong_psw));
                ShakeAnimator.shakeView(getActivity(), passwordInput);
            } else if (!FileUtils.isValidPasswordLength(getConfirmPassword())) {
                UiUtils.showToast(getString(R.string.wrong_repeat_psw));
                ShakeAnimator.shakeView(getActivity(), confirmInput);
            } else {
                // Each field is hashed separately, so the two hashes match only when the two texts
                // are identical.
                submitPassword(Md5Utils.md5(getPassword()), Md5Utils.md5(getConfirmPassword()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) 
    {
        // Inflated without a parent so that rootView is set here; bindViews needs it to find the
        // fields before the view is returned.
        rootView = inflater.inflate(R.layout.fragment_reset_psw_second, null);
        bindViews();
        return rootView;
    }
}
