/*
 * Completes registration. It collects a new password twice, checks both lengths locally, and posts
 * MD5 hashes of both, together with the JPush registration id, to the register endpoint.
 * createContent inflates the layout, looks up the views, reads the phone number that
 * RegistActivity passed under "phone_no" and binds listeners, in that order. On success, it shows
 * the server message, logs in with the phone and the hashed repeat password, and reports
 * register_success. A non-success response or onException reports register_failure.
 */
package com.obbelix.login.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obbelix.comm_lib.util.Md5Utils;
import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.login.R;
import com.obbelix.login.callback.InputValuesProvider;
import com.obbelix.login.widgets.ObbelixEditText;
import com.obbelix.student_lib.base.TitleBarActivity;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.util.ShakeAnimator;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.CommTitleBarView;

import java.util.HashMap;
import java.util.Map;

public class RegistPswActivity extends TitleBarActivity implements View.OnClickListener, CommTitleBarView.TitleBarListener {
    private static final String TAG = RegistPswActivity.class.getSimpleName();
    private InputMethodManager imm;
    private TextView registerButton;
    private ObbelixEditText newPswInput;
    private ObbelixEditText repeatPswInput;
    /**
     * Read from the intent in readIntentExtras and used only for the login after a successful
     * register; it is null if the extra is absent.
     */
    private String phoneNo;
    /**
     * Set at the start of createContent and kept as a field because initViews looks views up in
     * it.
     */
    private View rootView;

    /**
     * The request carries the two hashes and the registration id. After success, phone and
     * repeatPsw are used for the login, which is why they are final for the callback.
     */
    private void submitRegister(final String phone, String psw, final String repeatPsw) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("passwd", psw);
        param.put("passwd_confirm", repeatPsw);
        param.put("registration_id", getRegistrationId());
        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("register"), param, new ResponseCallback<BBObject>() {

            @Override
            public void onException(String e) {
                // Lets the base callback handle the exception first, then reports the same failure
                // event that a non-success response reports.
                super.onException(e);
                UserEvent event = new UserEvent("register_failure");
                ReportManager.addEvent(event);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResponse(BBObject response) {
                if (response.isSuccess()) {
                    UiUtils.showToast(response.getMsg());
                    LoginManager loginManager = LoginManager.getInstance(RegistPswActivity.this);
                    // The repeat hash is used as the password, and the null callback means the
                    // login result is not observed here.
                    loginManager.login(phone, repeatPsw, null);
                    UserEvent event = new UserEvent("register_success");
                    ReportManager.addEvent(event);
                } else {
                    UserEvent event = new UserEvent("register_failure");
                    ReportManager.addEvent(event);
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }
        }));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        phoneNo = intent.getStringExtra("phone_no");
        // Fetched here because onTouchEvent needs it.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void bindListeners() {
        registerButton.setOnClickListener(this);
        // Each password field gets the other field's current text, read fresh at each call, paired
        // with the register button.
        newPswInput.bindSubmitButton(registerButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getRepeatPsw()};
            }
        });
        repeatPswInput.bindSubmitButton(registerButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getNewPsw()};
            }
        });
        // Routes title-bar back and menu to this activity's onBack and onMenu.
        setTitleBarListener(this);
    }

    private void initViews() {
        newPswInput = (ObbelixEditText) rootView.findViewById(R.id.et_input_new_psw);
        repeatPswInput = (ObbelixEditText) rootView.findViewById(R.id.et_repeat_new_psw);
        registerButton = (TextView) rootView.findViewById(R.id.btn_register_psw);
    }

    private String getNewPsw() {
        return newPswInput.getText().toString();
    }

    private String getRepeatPsw() {
        return repeatPswInput.getText().toString();
    }

    private String getRegistrationId() {
        // Passes the application context to JPush to get this device's push registration id.
        return JPushInterface.getRegistrationID(getApplicationContext());
    }

    @Override
    public View createContent() {
        rootView = View.inflate(this, R.layout.activity_regist_psw, null);
        initViews();
        readIntentExtras();
        bindListeners();
        return rootView;
    }

    @Override
    public void initView() {

    }

    /**
     * The title-bar back simply finishes, returning to RegistActivity.
     */
    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only lengths are checked here: first the new password, then the repeat. The first
        // failure shows a toast and shakes its field. Both values are hashed only when both pass.
        if (v.getId() == R.id.btn_register_psw) {
            if (!FileUtils.isValidPasswordLength(getNewPsw())) {
                UiUtils.showToast(getString(R.string.wrong_psw));
                ShakeAnimator.shakeView(this, newPswInput);
            } else if (!FileUtils.isValidPasswordLength(getRepeatPsw())) {
                UiUtils.showToast(getString(R.string.wrong_repeat_psw));
                ShakeAnimator.shakeView(this, repeatPswInput);
            } else {
                String newPsw = Md5Utils.md5(getNewPsw());
                String repeatPsw = Md5Utils.md5(getRepeatPsw());
                submitRegister(phoneNo, newPsw, repeatPsw);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMenu() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no view consumed arrive here, and an ACTION_DOWN on the background hides the
        // keyboard if a focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
