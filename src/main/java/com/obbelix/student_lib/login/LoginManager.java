/*
 * Runs a phone-and-password login against the server from one shared instance. login sends the
 * credentials with the device's JPush registration ID as a JSON request. The response callback
 * shows and hides loading on the current activity, and on success it stores the login, opens the
 * main screen through the router and clears two cached entries. Server and transport failures
 * reach the caller's onLoginFailure and are reported as a login_fail event. Because onFinish drops
 * the activity, each login must follow a getInstance call that supplies one.
 */
package com.obbelix.student_lib.login;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.obbelix.student_lib.base.BaseActivity;
import com.obbelix.student_lib.bean.LoginBean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.lookup.DataCache;
import com.obbelix.student_lib.router.RouterHelper;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录管理类
 */
public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    private BaseActivity activity;

    /**
     * Blocks a second login while a request is in flight, and onFinish sets it back.
     */
    private boolean canLogin = true;

    /**
     * volatile makes the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile LoginManager instance;

    private LoginManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The instance takes the activity of each call, so loading indicators and navigation go
     * through the activity that logs in.
     */
    public static LoginManager getInstance(BaseActivity activity) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    private String getRegistrationId() {
        return JPushInterface.getRegistrationID(activity.getApplicationContext());
    }

    public void login(final String phoneNo, final String password, final LoginCallback callback) {
        // A call made while canLogin is false returns without calling back, so the caller gets
        // neither success nor failure.
        if (canLogin) {
            canLogin = false;
        } else {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone_no", phoneNo);
        params.put("passwd", password);
        params.put("registration_id", getRegistrationId());

        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("login"), params, new ResponseCallback<LoginBean>() {
            @Override
            public void onStart() {
                activity.showLoading();
            }

            @Override
            public void onFinish() {
                // Reset here so the next login can run after either outcome. The activity is let
                // go; the next getInstance passes its own.
                canLogin = true;
                activity.hideLoading();
                activity = null;
            }

            @Override
            public void onException(String msg) {
                super.onException(msg);
                ReportManager.addEvent(new UserEvent("login_fail"));
                if (callback != null) {
                    callback.onLoginFailure();
                }
            }

            @Override
            public void onResponse(LoginBean object) {
                handleLogin(object);
            }

            private void handleLogin(LoginBean loginBean) {
                if (loginBean != null && loginBean.isSuccess()) {
                    UiUtils.showToast("登录成功");
                    // The password is stored together with the returned login data.
                    UserManager.getInstance().saveLogin(loginBean, password);
                    Intent intent = RouterHelper.resolve(activity, "activity://main");
                    activity.startActivity(intent);
                    // The saved time is the local clock in milliseconds since the epoch, taken
                    // after navigation has started.
                    UserManager.getInstance().saveLoginTime(System.currentTimeMillis());
                    DataCache.getInstance().remove("RegistActivity");
                    DataCache.getInstance().remove("PhoneVerifyFragment");
                    if (callback != null) {
                        callback.onLoginSuccess();
                    }

                    ReportManager.addEvent(new UserEvent("login_success"));
                } else {
                    // The server's message says why, e.g. a wrong password.
                    if (loginBean != null) {
                        UiUtils.showToast(loginBean.getMsg());
                    }
                    // A null bean shows no toast but still counts as a failure.
                    if (callback != null) {
                        callback.onLoginFailure();
                    }
                    ReportManager.addEvent(new UserEvent("login_fail"));
                }
            }
        }));
    }
}
