/*
 * Shows the login screen. It checks the phone number and password locally, then passes the phone
 * and an MD5 hash of the password to LoginManager. onCreate sets the layout, looks up the views
 * and then binds listeners, so initViews must run before bindListeners. Each input is paired with
 * the login button and a provider of the other field's text. A keyboard observer hides the bottom
 * layout while the soft keyboard is up. Back opens an exit confirmation, and the forgot-password
 * and register handlers report an event before opening their screens.
 */
package com.obbelix.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbelix.comm_lib.util.FileUtils;
import com.obbelix.comm_lib.util.Md5Utils;
import com.obbelix.login.R;
import com.obbelix.login.callback.InputValuesProvider;
import com.obbelix.login.widgets.ObbelixEditText;
import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.login.LoginCallback;
import com.obbelix.student_lib.login.LoginManager;
import com.obbelix.student_lib.util.KeyboardScrollHelper;
import com.obbelix.student_lib.util.ShakeAnimator;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.widget.ConfirmDialog;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fetched in onCreate and read only by onTouchEvent to hide the soft keyboard.
     */
    private InputMethodManager inputMethod;
    private ObbelixEditText phoneInput;
    private ObbelixEditText pswInput;
    private ScrollView scrollContainer;
    private TextView loginButton;
    /**
     * Toggled by the keyboard observer set in bindListeners: GONE while the soft keyboard is
     * shown, VISIBLE again once it is hidden.
     */
    private RelativeLayout bottomLayout;

    /**
     * Looks the views up in the layout set by setContentView, so it must run after that call or
     * findViewById finds nothing.
     */
    private void initViews() {
        loginButton = (TextView) findViewById(R.id.tv_login);
        phoneInput = (ObbelixEditText) findViewById(R.id.et_input_phone_num);
        pswInput = (ObbelixEditText) findViewById(R.id.et_input_psw);
        scrollContainer = (ScrollView) findViewById(R.id.csv_login);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        // Each input gets the other input's text, not its own: the phone field is given the
        // password, and the password field is given the phone. The getters read the widgets at
        // call time, so every call to a provider returns the current text.
        phoneInput.bindSubmitButton(loginButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getPsw()};
            }
        });
        pswInput.bindSubmitButton(loginButton, new InputValuesProvider() {
            @Override
            public String[] getValues() {
                return new String[] {getPhone()};
            }
        });
        KeyboardScrollHelper.getInstance().observeKeyboard(scrollContainer, new KeyboardScrollHelper.KeyboardCallback() {
            @Override
            public void onKeyboardHidden() {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardShown() {
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    private String getPhone() {
        return phoneInput.getText().toString();
    }

    private String getPsw() {
        return pswInput.getText().toString();
    }

    /**
     * The listeners are attached after show(). Both listeners dismiss the dialog, but only the
     * positive one also shuts down logging and reporting and closes every activity.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = createDialog(getString(R.string.app_exit_message), null, false);
        dialog.show();
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Logging and event reporting are released before finishAll, because the app is
                // exiting and nothing should report afterwards.
                Logger.release();
                ReportManager.shutdown();
                finishAll();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click event is reported before validation, so rejected attempts are counted too.
        // Validation checks the phone first and then the password. It stops at the first failure,
        // showing a toast and shaking the field at fault.
        if (v.getId() == R.id.tv_login) {
            UserEvent event = new UserEvent("login_click");
            ReportManager.addEvent(event);
            // 判断是否符合条件
            if (!FileUtils.isMobileNumber(getPhone())) {
                UiUtils.showToast(getString(R.string.wrong_phone_num));
                ShakeAnimator.shakeView(this, phoneInput);
            } else if (!FileUtils.isValidPasswordLength(getPsw())) {
                UiUtils.showToast(getString(R.string.wrong_psw));
                ShakeAnimator.shakeView(this, pswInput);
            } else {
                LoginManager loginManager = LoginManager.getInstance(this);
                // The password is hashed with MD5 before it reaches LoginManager, while the phone
                // is passed as typed.
                String psw = Md5Utils.md5(getPsw());
                loginManager.login(getPhone(), psw, new LoginCallback() {

                    @Override
                    public void onLoginFailure() {
                    }

                    @Override
                    public void onLoginSuccess() {
                    }
                });
            }
        }
    }

    /**
     * The order matters: the content view must exist before initViews looks up views, and the
     * views must exist before bindListeners attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is consumed by returning true and shows the exit dialog, so the default handling
        // never finishes the activity. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Runs when the user returns from another screen, such as reset or register, which are started
     * without finishing this one. It clears both fields and focuses the phone input so the form
     * starts empty.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        phoneInput.requestFocus();
        phoneInput.setText("");
        pswInput.setText("");
    }

    /**
     * The activity only gets touches that no view consumed, so an ACTION_DOWN on empty background
     * hides the keyboard. Both the focus and its window token are checked because there may be no
     * focused view. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The View argument is ignored. The method reports forgetpassword_click, then starts
     * ResetPswActivity on top of this screen, which stays on the back stack.
     */
    public void resetPsw(View v) {
        UserEvent event = new UserEvent("forgetpassword_click");
        ReportManager.addEvent(event);
        Intent intent = new Intent(LoginActivity.this, ResetPswActivity.class);
        startActivity(intent);
    }

    /**
     * The View argument is ignored. The method reports register_click, then starts RegistActivity
     * while this screen stays on the back stack, so onRestart clears the form on return.
     */
    public void toRegist(View v) {
        UserEvent event = new UserEvent("register_click");
        ReportManager.addEvent(event);
        Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
        startActivity(intent);
    }
}
